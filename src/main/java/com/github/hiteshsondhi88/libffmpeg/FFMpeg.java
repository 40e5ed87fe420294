/*
 * The Java side of a native media library. The static initializer loads two native libraries and
 * records in the static flag available whether that worked. probeMedia runs a native probe, splits
 * its comma-separated key=value output and copies the fields into a ProbeResult. process runs
 * native processing for a VideoBean; while it runs, native code calls ffCallback with the current
 * time in seconds and ffCallback2 with status codes. Both callbacks post Messages to the static
 * callbackHandler that all instances share, so setCallbackHandler must be called before process
 * for any updates to be delivered.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;

import com.renlara.instafit.video.bean.VideoBean;

import unnamed.AppInfo;
import unnamed.ProbeResult;

public class FFMpeg {
    private static Handler callbackHandler = null;
    /**
     * libraryLoaded records whether the load succeeded; available is the value every public method
     * checks.
     */
    private static boolean libraryLoaded = false;
    private static boolean available = false;
    private Context context;
    private long lastCallbackTime = 0;
    private int progress = 0;
    private boolean running;
    private VideoBean videoBean;
    private boolean enabled = true;

    /**
     * These are the message "what" values that let the handler tell progress messages from status
     * messages.
     */
    private static final int MSG_PROCESS_PROGRESS_CHANGE = 0xabc1;
    private static final int MSG_PROCESS_STATUS = 0xabc3;

    static {
        // Runs once when the class loads; probeMedia can retry the load later if it failed here.
        initialize();
    }

    /**
     * to load the native libraries
     *
     * @return true if the libraries are loaded successfully
     */
    private static boolean loadNativeLibraries() {
        if (libraryLoaded) {
            return true;
        } else {
            try {
                // The libraries load in this order. A Throwable from either one, such as
                // UnsatisfiedLinkError, leaves libraryLoaded false, so a later initialize() tries
                // both again.
                System.loadLibrary("ffmpeg");
                System.loadLibrary("ffmpeg-wrapper");
                libraryLoaded = true;
            } catch (Throwable t) {
                libraryLoaded = false;
            }
        }
        return libraryLoaded;
    }

    /**
     * Sets the handler that receives progress messages.
     *
     * @param callbackHandler a callback handler to set
     */
    @SuppressWarnings("unused")
    public static void setCallbackHandler(Handler callbackHandler) {
        synchronized (FFMpeg.class) {
            FFMpeg.callbackHandler = callbackHandler;
        }
    }

    /**
     * Stores the context for this instance.
     *
     * @param context the context to keep
     */
    @SuppressWarnings("unused")
    public void setContext(Context context) {
        this.context = context;
    }

    private static void initialize() {
        available = loadNativeLibraries();
    }

    /**
     * Probes a media file and passes the parsed details to the result.
     *
     * @param filePath             the media file to probe
     * @param result               receives the parsed details
     * @return 1 on success, -1 if the probe reported an error, 4354 without a result,
     * 4355 if the native libraries could not be loaded
     */
    @SuppressWarnings("SameParameterValue")
    public static int probeMedia(String filePath, final ProbeResult result) {
        // A null result is rejected before any attempt to load the libraries.
        if (result == null) {
            return 4354;
        }
        if (!available) {
            initialize();
            if (!available) {
                return 4355;
            }
        }
        String probeOutput = runFFprobe(filePath);
        // Items are split on the first '=' only, so "k=a=b" gives the key "k" and the value "a=b".
        // Items with no '=' are skipped, as are unmatched keys.
        String[] items = probeOutput.split(",");
        int w = 0;
        int h = 0;
        double duration = 0;
        int rotation = 0;
        String audioCodecName = null;
        String lowDataRate = null;
        boolean hasAudio = false;
        boolean hasLowDataRate = false;
        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split("=", 2);
            if (item.length == 2) {
                switch (item[0]) {
                    case "vrxS":
                        break;
                    case "gcWB":
                        break;
                    case "enRo":
                        hasAudio = true;
                        audioCodecName = item[1];
                        break;
                    case "NNUX":
                        w = AppInfo.parseInt(item[1], 0);
                        break;
                    case "RdFY":
                        h = AppInfo.parseInt(item[1], 0);
                        break;
                    case "rPRO":
                        rotation = AppInfo.parseInt(item[1], 0);
                        break;
                    case "9Wqv":
                        break;
                    case "NNX9":
                        // Double.parseDouble throws NumberFormatException on malformed text, and
                        // the exception propagates out of probeMedia.
                        duration = Double.parseDouble(item[1]);
                        break;
                    case "hEY0":
                        lowDataRate = item[1];
                        hasLowDataRate = true;
                        break;
                    case "UF9O":
                        break;
                    case "VeEN":
                        break;
                    case "6BGn":
                        int code = AppInfo.parseInt(item[1], -1);
                        if (code < 0) {
                            // Returns before any result setter runs, so the result keeps
                            // whatever it held before.
                            return -1;
                        }
                        break;
                }
            }

        }

        // The setters run only after the whole output is parsed; keys missing from the output
        // leave their defaults of 0, false or null.
        result.setWidth(w);
        result.setHeight(h);
        result.setDuration(duration);
        result.setRotation(rotation);
        result.setHasAudio(hasAudio);
        result.setHasLowDataRate(hasLowDataRate);
        result.setAudioCodecName(audioCodecName);
        result.setLowDataRate(lowDataRate);
        result.setProbeOutput(probeOutput);

        return 1;
    }

    @Keep
    public void ffCallback(double seconds) {
        if (callbackHandler == null) {
            // With no handler, the callback returns before lastCallbackTime or progress is
            // updated.
            return;
        }
        long now = System.currentTimeMillis();
        // Sends at most one message per 400 ms. process() resets lastCallbackTime to 0, so the
        // first callback of a run always passes, and so does the one for the end of the video.
        if (now - lastCallbackTime < 400 && seconds * 1000 < videoBean.getDuration()) {
            return;
        }
        lastCallbackTime = now;

        // ff返回的是当前时间点
        // videoBean.getDuration()返回的是毫秒
        final int progress = (int) (seconds * 100 * 1000 / videoBean.getDuration());
        // Only changed percentages are sent, so repeated callbacks inside the same percent post
        // nothing.
        if (this.progress != progress) {
            this.progress = progress;

            Message message = Message.obtain();
            message.what = MSG_PROCESS_PROGRESS_CHANGE;
            message.arg1 = 1;
            message.arg2 = progress;
            callbackHandler.sendMessage(message);
        }
    }

    @Keep
    public void ffCallback2(int status) {
        if (callbackHandler == null) {
            return;
        }
        // Message.obtain with the handler sets its target, and the status travels in arg1.
        Message message = Message.obtain(callbackHandler, MSG_PROCESS_STATUS);
        message.arg1 = status;
        callbackHandler.sendMessage(message);
    }

    private native int runFF(VideoBean videoBean);

    public int process(VideoBean videoBean) {
        // A call made while another run is in progress returns 0 without starting native work.
        if (running) {
            return 0;
        }
        if (!available) {
            return 4355;
        }

        // Per-run state is reset before entering native code, so the callbacks compute progress
        // against this bean's duration.
        this.videoBean = videoBean;
        progress = 0;
        lastCallbackTime = 0;

        running = true;
        try {
            return runFF(videoBean);
        } finally {
            // The finally block clears the flag even if runFF throws, so the next process call is
            // not refused.
            running = false;
        }
    }

    @SuppressWarnings("SameParameterValue")
    private static native String runFFprobe(String filePath);

    public void setEnvironment(String workDirPath) {
        // Does nothing when the native libraries are not available.
        if (!available) {
            return;
        }
        setNativeEnv(workDirPath);
    }

    private native void setNativeEnv(String workDirPath);

    public static void release() {
        if (!available) {
            return;
        }
        // Any Throwable from freeFF is swallowed, so release never throws.
        try {
            freeFF();
        } catch (Throwable ex) {
            // ignore
        }
    }

    /**
     * Calling this directly skips the availability check that release performs.
     */
    public static native void freeFF();


}
