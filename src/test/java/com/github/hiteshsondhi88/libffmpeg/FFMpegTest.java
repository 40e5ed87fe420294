/*
 * Tests FFMpeg probing, progress reporting and its refusal of a second export while one runs,
 * using real clips made on the fly with the ffmpeg command-line tool. makeVideo writes an
 * H.264/AAC clip with a test pattern and a sine tone into the temporary folder, and bean fills a
 * VideoBean that cuts from 500 for 1000 at size 320. Progress messages go to a static callback
 * handler on the main looper, which Robolectric delivers only when the looper is idled.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renlara.instafit.video.bean.VideoBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ProbeResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * FFMpeg on the native stand-in (stubs/ffmpeg), which runs Debian's ffmpeg and ffprobe. A native
 * library binds to one class loader, so every test using FFMpeg shares this sandbox (same mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FFMpegTest {
    /**
     * A fresh folder per test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs ffmpeg with the given arguments, which must succeed.
     */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-v");
        command.add("error");
        // -y is needed because tmp.newFile has already created the output file empty.
        command.add("-y");
        for (String arg : args) {
            command.add(arg);
        }
        // inheritIO puts the tool's error output in the test log; a nonzero exit fails the
        // assertion.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /**
     * A test picture with a tone, 320x240.
     */
    public static File makeVideo(File file, int seconds) throws Exception {
        // testsrc and sine run for the same length, and -shortest ends the file with the shorter
        // stream.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    private VideoBean bean(File video, File output) {
        VideoBean bean = new VideoBean();
        bean.inputPath = video.getPath();
        bean.outputPath = output.getPath();
        bean.startTime = 500;
        bean.duration = 1000;
        bean.outputSize = 320;
        bean.backgroundColor = 0xff000000;
        bean.hasAudio = true;
        return bean;
    }

    @Test
    public void probeValuesReachTheHandler() throws Exception {
        File video = makeVideo(tmp.newFile("a.mp4"), 1);
        File turned = new File(tmp.getRoot(), "turned.mp4");
        // Stream copy changes nothing but the video stream's rotate tag, so width and height stay
        // 320x240 while the rotation reads 180.
        ffmpeg("-i", video.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=180", turned.getPath());

        ProbeResult info = new ProbeResult();
        assertEquals(1, FFMpeg.probeMedia(turned.getPath(), info));
        assertEquals(320, info.getWidth());
        assertEquals(240, info.getHeight());
        assertEquals(180, info.getRotation());
        // Allows 0.1 of slack on the one-second clip.
        assertEquals(1.0, info.getDuration(), 0.1);
        assertTrue(info.hasAudio());
        assertEquals("aac", info.getAudioCodecName());

        // Not a video: ffprobe's error, and the result keeps its defaults.
        ProbeResult none = new ProbeResult();
        // A zero-length file cannot be probed, so the call returns -1.
        assertEquals(-1, FFMpeg.probeMedia(tmp.newFile("empty.mp4").getPath(), none));
        assertEquals(0, none.getWidth());
        assertEquals(0, none.getDuration(), 0);
    }

    @Test
    public void progressReachesHundred() throws Exception {
        final List<Integer> percents = new ArrayList<>();
        FFMpeg.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with this what value are counted, and their arg2 holds the
                // percent.
                if (msg.what == 0xabc1) {
                    percents.add(msg.arg2);
                }
            }
        });
        File video = makeVideo(tmp.newFile("a.mp4"), 2);

        assertEquals(1, new FFMpeg().process(bean(video, new File(tmp.getRoot(), "out.mp4"))));
        // Posted messages sit in the paused main looper until this call, so the list is empty
        // before it.
        ShadowLooper.idleMainLooper();
        assertEquals(100, (int) percents.get(percents.size() - 1));
        // Strictly increasing, so no percent is reported twice.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.get(i - 1) < percents.get(i));
        }
    }

    @Test
    public void busyGuardRefusesSecondExport() throws Exception {
        // The handler is static, so the one left by another test is cleared first.
        FFMpeg.setCallbackHandler(null);
        final File video = makeVideo(tmp.newFile("a.mp4"), 2);
        final File second = new File(tmp.getRoot(), "second.mp4");
        final int[] secondResult = {-1};
        // Calls process again from inside the first export's progress callback, so the two calls
        // overlap.
        FFMpeg ffmpeg = new FFMpeg() {
            @Override
            public void ffCallback(double d) {
                // Asked again while the first export runs.
                if (secondResult[0] == -1) {
                    secondResult[0] = process(bean(video, second));
                }
                super.ffCallback(d);
            }
        };
        File first = new File(tmp.getRoot(), "first.mp4");

        assertEquals(1, ffmpeg.process(bean(video, first)));
        // 0 is the refusal result; no file is written for the refused export.
        assertEquals(0, secondResult[0]);
        assertTrue(first.length() > 0);
        assertFalse(second.exists());
    }
}
