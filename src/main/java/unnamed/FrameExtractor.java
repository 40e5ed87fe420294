/*
 * Probes a media file on a shared background thread and delivers the probe result to a video
 * activity on the main thread. The activity is held only through a weak reference and checked
 * twice, before posting and again when the posted task runs. That way a closed activity is neither
 * kept alive nor called.
 */
package unnamed;

import com.github.hiteshsondhi88.libffmpeg.FFMpeg;
import com.renlara.base.MyApplication;
import com.renlara.instafit.VideoActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FrameExtractor {
    /**
     * One thread serves every call, so probes run one at a time in submission order.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();

    public static void extractFrames(final VideoActivity activity, final String path) {
        final WeakReference<VideoActivity> activityRef = new WeakReference<VideoActivity>(activity);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ProbeResult result = new ProbeResult();
                try {
                    FFMpeg.probeMedia(path, result);
                } catch (NumberFormatException e) {
                    // A bad duration leaves the result's defaults, which the activity refuses.
                }

                final VideoActivity liveActivity = activityRef.get();
                if (liveActivity != null) {
                    MyApplication.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the activity can be collected between posting
                            // and running on the main thread.
                            VideoActivity stillLiveActivity = activityRef.get();
                            if (stillLiveActivity != null) {
                                stillLiveActivity.onExtractResult(result);
                            }
                        }
                    });
                }
            }
        });
    }
}
