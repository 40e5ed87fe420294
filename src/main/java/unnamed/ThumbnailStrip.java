/*
 * Holds a row of video frame thumbnails for a RangeSeekBar and draws them across the bar. The
 * constructor splits the strip width into near-square slots. load starts a background
 * FrameExtractTask that samples evenly spaced frames, center-crops each to a slot and publishes it
 * with its index. Each published frame is stored in the frames array and triggers a redraw of the
 * owning view. clear, or a load with a new path, cancels the running task and recycles the stored
 * frames.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

class ThumbnailStrip {
    private final int frameWidth;
    private final int frameHeight;
    private final Bitmap[] frames;
    private WeakReference<RangeSeekBar> ownerRef;
    private FrameExtractTask loadTask;

    ThumbnailStrip(RangeSeekBar seekBar, int frameStripWidth, int frameStripHeight) {
        ownerRef = new WeakReference<>(seekBar);
        frameHeight = frameStripHeight;
        // Slots are about as wide as the strip is tall; a remainder adds one slot and narrows each
        // to fit. Example: 470 × 100 gives 5 slots of ceil(94) = 94 px; 400 × 100 gives 4 slots of
        // 100 px.
        int frameCount = frameStripWidth / frameStripHeight;
        if (frameStripWidth % frameStripHeight != 0) {
            frameCount++;
            frameWidth = (int) Math.ceil((float) frameStripWidth / frameCount);
        } else {
            frameWidth = frameStripHeight;
        }
        frames = new Bitmap[frameCount];
    }

    void load(String path, int durationMs) {
        if (loadTask != null) {
            // The same path as the current task keeps its frames; a different path cancels and
            // recycles before starting over.
            if (TextUtils.equals(loadTask.path, path)) {
                return;
            }
            loadTask.cancel(true);
            clear();
        }
        loadTask = new FrameExtractTask(path, durationMs, frames.length);
        loadTask.execute(new Void[0]);
    }

    void clear() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        recycleFrames();
    }

    void draw(Canvas canvas, float left, float right) {
        // Draw frames from left to right; the last one is aligned to the right edge.
        for (int i = 0; i < frames.length; i++) {
            Bitmap frame = frames[i];
            if (frame != null && !frame.isRecycled()) {
                if (i == frames.length - 1) {
                    // The last slot is pinned to the right edge, so a rounded-up slot width cannot
                    // push it past the strip. Empty slots still advance left, keeping each frame
                    // in its own place.
                    left = right - frameWidth;
                }
                canvas.drawBitmap(frame, left, 0.0F, null);
            }
            left += frameWidth;
        }
    }

    private void recycleFrames() {
        for (int i = 0; i < frames.length; i++) {
            ImageUtils.recycleBitmap(frames[i]);
            frames[i] = null;
        }
    }

    private void notifyOwnerInvalidated() {
        RangeSeekBar rangeSeekBar = ownerRef.get();
        if (rangeSeekBar != null) {
            android.support.v4.view.ViewCompat.postInvalidateOnAnimation(rangeSeekBar);
        }
    }


    private class FrameExtractTask extends BackgroundTask<Void, Pair<Integer, Bitmap>, Boolean> {
        private final String path;
        private final int durationMs;
        private final int frameCount;

        private FrameExtractTask(String filePath, int duration, int count) {
            path = filePath;
            durationMs = duration;
            frameCount = count;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled() || path == null) {
                return false;
            }
            // Frame times are in microseconds for getFrameAtTime, and the millisecond step uses
            // integer division. Example: 10000 ms over 5 slots gives steps of 2,000,000 µs,
            // sampling at 0, 2, 4, 6 and 8 s.
            long timeStep = 1000L * (durationMs / frameCount);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            Bitmap fullSizedBitmap = null;
            try {
                mediaMetadataRetriever.setDataSource(path);
                long position = 0;
                for (int i = 0; i < frameCount; i++) {
                    // Cancellation is checked before and after each extraction so a replaced task
                    // stops early.
                    if (isCancelled()) {
                        return false;
                    }
                    fullSizedBitmap = mediaMetadataRetriever.getFrameAtTime(position);

                    if (isCancelled()) {
                        return false;
                    }
                    Bitmap croppedBitmap = ImageUtils.cropCenter(fullSizedBitmap, frameWidth, frameHeight);
                    publishProgress(new Pair<>(i, croppedBitmap));
                    // Only the cropped copy is published; the full frame is recycled right away.
                    ImageUtils.recycleBitmap(fullSizedBitmap);
                    position += timeStep;
                }
            } catch (Exception e) {
                // Any exception or running out of memory ends extraction with false; frames
                // already published stay in place.
                e.printStackTrace();
                return false;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return false;
            } finally {
                ImageUtils.recycleBitmap(fullSizedBitmap);
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    // Ignore failures while cleaning up.
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Bitmap>... newFrames) {
            if (isCancelled() || newFrames == null) {
                return;
            }
            // Store each frame at its index.
            for (Pair<Integer, Bitmap> newFrame : newFrames) {
                // Each frame goes into the slot named by its index.
                frames[newFrame.first] = newFrame.second;
            }
            // The weak reference lets the view be collected; once it has been, the redraw request
            // is dropped.
            notifyOwnerInvalidated();
        }
    }
}
