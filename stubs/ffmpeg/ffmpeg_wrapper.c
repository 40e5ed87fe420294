/*
 * Stand-in for the native libraries libffmpeg and libffmpeg-wrapper that
 * com.github.hiteshsondhi88.libffmpeg.FFMpeg loads; those cannot be had.
 * This JNI library hands the work to the ffmpeg and ffprobe programs (Debian package ffmpeg).
 * The build makes it libffmpeg-wrapper.so, and an empty libffmpeg.so for the first loadLibrary:
 * ffmpeg itself is the program run here.
 */
#include <jni.h>
#include <fcntl.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

/* Set by setNativeEnv: ffmpeg's messages go to <work dir>/ffmpeg.log. */
static char *work_dir;

/* Starts argv with its output on a pipe; returns the pipe, or NULL if it could not start. */
static FILE *run(char *const argv[], pid_t *pid) {
    int fds[2];
    char log[4096];
    if (pipe(fds)) return NULL;
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_adddup2(&actions, fds[1], 1);
    posix_spawn_file_actions_addclose(&actions, fds[0]);
    posix_spawn_file_actions_addclose(&actions, fds[1]);
    if (work_dir) {
        snprintf(log, sizeof log, "%s/ffmpeg.log", work_dir);
        posix_spawn_file_actions_addopen(&actions, 2, log, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    }
    int err = posix_spawnp(pid, argv[0], &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    close(fds[1]);
    if (err) {
        close(fds[0]);
        return NULL;
    }
    return fdopen(fds[0], "r");
}

/* Returns the exit status of the program, or -1 if it did not exit normally. */
static int finish(FILE *out, pid_t pid) {
    int status;
    fclose(out);
    if (waitpid(pid, &status, 0) < 0 || !WIFEXITED(status)) return -1;
    return WEXITSTATUS(status);
}

/* Splits "key=value\n" in place; returns the value, or NULL without '='. */
static char *split(char *line) {
    char *value = strchr(line, '=');
    if (!value) return NULL;
    *value++ = 0;
    value[strcspn(value, "\n")] = 0;
    return value;
}

/*
 * Answers with the comma-separated key=value list FFMpeg.probeMedia parses: NNUX width,
 * RdFY height, rPRO clockwise rotation and NNX9 duration in seconds of the first video stream,
 * enRo the codec of the first audio stream, or 6BGn with a negative code when ffprobe fails.
 */
JNIEXPORT jstring JNICALL
Java_com_github_hiteshsondhi88_libffmpeg_FFMpeg_runFFprobe(JNIEnv *env, jclass cls, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char *argv[] = {"ffprobe", "-v", "error", "-show_entries",
                    "stream=codec_type,codec_name,width,height:stream_side_data=rotation:format=duration",
                    "-of", "default=nw=1", (char *) path, NULL};
    char line[512], name[64] = "", audio[64] = "", duration[32] = "", result[256];
    int width = 0, height = 0, rotation = 0, video = 0, videos = 0, audios = 0;
    pid_t pid;
    FILE *out = run(argv, &pid);
    while (out && fgets(line, sizeof line, out)) {
        char *value = split(line);
        if (!value) continue;
        // Each stream prints codec_name, then codec_type, then its size and side data.
        if (!strcmp(line, "codec_name")) {
            snprintf(name, sizeof name, "%s", value);
        } else if (!strcmp(line, "codec_type")) {
            video = !strcmp(value, "video") && !videos++;
            if (!strcmp(value, "audio") && !audios++) snprintf(audio, sizeof audio, "%s", name);
        } else if (video && !strcmp(line, "width")) {
            width = atoi(value);
        } else if (video && !strcmp(line, "height")) {
            height = atoi(value);
        } else if (video && !strcmp(line, "rotation")) {
            // The display matrix turns counter-clockwise; players report it clockwise.
            rotation = (720 - atoi(value)) % 360;
        } else if (!strcmp(line, "duration") && strcmp(value, "N/A")) {
            snprintf(duration, sizeof duration, "%s", value);
        }
    }
    int status = out ? finish(out, pid) : -1;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (status != 0) {
        snprintf(result, sizeof result, "6BGn=%d", status > 0 ? -status : -1);
    } else {
        int n = snprintf(result, sizeof result, "NNUX=%d,RdFY=%d,rPRO=%d", width, height, rotation);
        if (duration[0]) n += snprintf(result + n, sizeof result - n, ",NNX9=%s", duration);
        if (audio[0]) snprintf(result + n, sizeof result - n, ",enRo=%s", audio);
    }
    return (*env)->NewStringUTF(env, result);
}

static jint int_field(JNIEnv *env, jobject bean, const char *name) {
    return (*env)->GetIntField(env, bean, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, bean), name, "I"));
}

/* Copies a String field into buf; returns buf, or NULL for a null field. */
static char *string_field(JNIEnv *env, jobject bean, const char *name, char *buf, size_t size) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, bean), name, "Ljava/lang/String;");
    jstring value = (jstring) (*env)->GetObjectField(env, bean, id);
    if (!value) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buf;
}

/*
 * Renders the VideoBean: the trimmed range, turned upright as the file's rotation says (ffmpeg does
 * that by default), fitted into the square canvas over the background colour or over its own
 * centre square shrunk and blurred as VideoPlayerView shows it, with the watermark on top and the
 * first audio track. Reports the output time through ffCallback and ffmpeg's exit status through
 * ffCallback2. Returns 1 when ffmpeg succeeded.
 */
JNIEXPORT jint JNICALL
Java_com_github_hiteshsondhi88_libffmpeg_FFMpeg_runFF(JNIEnv *env, jobject thiz, jobject bean) {
    char input[4096], output[4096], watermark[4096], start[32], length[32], graph[2048], line[256];
    if (!string_field(env, bean, "inputPath", input, sizeof input)
        || !string_field(env, bean, "outputPath", output, sizeof output)) return -1;
    int has_watermark = string_field(env, bean, "watermarkPath", watermark, sizeof watermark) != NULL;
    int size = int_field(env, bean, "outputSize");
    int mode = int_field(env, bean, "blurMode"), duration = int_field(env, bean, "duration");
    jboolean has_audio = (*env)->GetBooleanField(env, bean,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, bean), "hasAudio", "Z"));
    snprintf(start, sizeof start, "%.3f", int_field(env, bean, "startTime") / 1000.0);
    snprintf(length, sizeof length, "%.3f", duration / 1000.0);

    int n;
    if (mode < 0) {
        n = snprintf(graph, sizeof graph, "[0:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                     "pad=%d:%d:(ow-iw)/2:(oh-ih)/2:color=0x%06X,setsar=1[c]", size, size, size, size,
                     int_field(env, bean, "backgroundColor") & 0xffffff);
    } else {
        // Frame size and blur level of VideoPlayerView.processFrame's display modes 0..4.
        static const int frames[] = {320, 256, 64, 32, 32}, levels[] = {0, 4, 4, 12, 25};
        if (mode > 4) mode = 4;
        n = snprintf(graph, sizeof graph, "[0:v]split[a][b];[a]crop='min(iw,ih)':'min(iw,ih)',scale=%d:%d,"
                     "gblur=sigma=%g,scale=%d:%d,setsar=1[bg];[b]scale=%d:%d:force_original_aspect_ratio=decrease[fg];"
                     "[bg][fg]overlay=(W-w)/2:(H-h)/2[c]", frames[mode], frames[mode], levels[mode] / 2.0,
                     size, size, size, size);
    }
    if (has_watermark) {
        snprintf(graph + n, sizeof graph - n, ";[c][1:v]overlay=%d:%d[v]",
                 int_field(env, bean, "watermarkX"), int_field(env, bean, "watermarkY"));
    }

    char *argv[40];
    int i = 0;
    char *head[] = {"ffmpeg", "-y", "-nostdin", "-v", "error", "-progress", "pipe:1",
                    "-ss", start, "-t", length, "-i", input};
    for (size_t k = 0; k < sizeof head / sizeof *head; k++) argv[i++] = head[k];
    if (has_watermark) {
        argv[i++] = "-i";
        argv[i++] = watermark;
    }
    char *body[] = {"-filter_complex", graph, "-map", has_watermark ? "[v]" : "[c]", "-c:v", "libx264", "-preset", "veryfast",
                    "-pix_fmt", "yuv420p"};
    for (size_t k = 0; k < sizeof body / sizeof *body; k++) argv[i++] = body[k];
    if (has_audio) {
        char *audio[] = {"-map", "0:a:0", "-c:a", "aac"};
        for (size_t k = 0; k < 4; k++) argv[i++] = audio[k];
    }
    argv[i++] = output;
    argv[i] = NULL;

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID on_time = (*env)->GetMethodID(env, cls, "ffCallback", "(D)V");
    jmethodID on_status = (*env)->GetMethodID(env, cls, "ffCallback2", "(I)V");
    double seconds = 0, total = duration / 1000.0;
    pid_t pid;
    FILE *out = run(argv, &pid);
    if (!out) return -1;
    while (fgets(line, sizeof line, out)) {
        char *value = split(line);
        if (!value) continue;
        if (!strcmp(line, "out_time_us")) {
            // The audio encoder's padding can run past the requested length.
            seconds = atoll(value) / 1e6;
            if (seconds > total) seconds = total;
            if (seconds < 0) seconds = 0;
        } else if (!strcmp(line, "progress") && !strcmp(value, "continue")) {
            (*env)->CallVoidMethod(env, thiz, on_time, seconds);
            if ((*env)->ExceptionCheck(env)) {
                kill(pid, SIGTERM);
                finish(out, pid);
                return -1;
            }
        }
    }
    int status = finish(out, pid);
    // A clean exit means the whole range is written.
    if (status == 0) (*env)->CallVoidMethod(env, thiz, on_time, total);
    if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, thiz, on_status, status);
    return status == 0 ? 1 : (status > 0 ? -status : -1);
}

JNIEXPORT void JNICALL
Java_com_github_hiteshsondhi88_libffmpeg_FFMpeg_setNativeEnv(JNIEnv *env, jobject thiz, jstring jdir) {
    const char *dir = (*env)->GetStringUTFChars(env, jdir, NULL);
    free(work_dir);
    work_dir = strdup(dir);
    (*env)->ReleaseStringUTFChars(env, jdir, dir);
}

JNIEXPORT void JNICALL
Java_com_github_hiteshsondhi88_libffmpeg_FFMpeg_freeFF(JNIEnv *env, jclass cls) {
    free(work_dir);
    work_dir = NULL;
}
