/*
 * Turns the editing view's current look into a JPEG file and reports the outcome through handler
 * messages. prepare clears the last error code and deselects the view, so it belongs before save.
 * save checks the view, picks the area and scale, and records the view into a Picture on the
 * calling thread. It then hands playback, encoding and writing to the executor. The task sends
 * SAVING_PROGRESS, then either SAVE_FAILED with an error code or PATH_SAVED, SAVE_DONE and
 * SAVE_SUCCESS; after release, save only reports ERROR_NO_CANVAS.
 */
package com.renlara.instafit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

import unnamed.ActivityHandler;
import unnamed.ImageUtils;
import unnamed.MultiTouchHelper;
import unnamed.PhotoEditView;

/**
 * Saves what the canvas shows as a JPEG in the app's pictures folder. The view's own drawing is
 * recorded at view size on the UI thread, then played back at the output size, encoded and
 * written on the executor; the outcome reaches the activity through its handler.
 */
public class PhotoSaver {
    /** Error codes: the folder cannot be made, the file cannot be written, out of memory. */
    public static final int ERROR_FOLDER = 1;
    public static final int ERROR_WRITE = 2;
    public static final int ERROR_MEMORY = 3;
    /**
     * Sent at once from save, before anything is queued, when the view is gone or has no size yet.
     */
    public static final int ERROR_NO_CANVAS = 4;
    /** Longest side of a saved picture. */
    private static final int MAX_SIZE = 2048;

    /**
     * toLabel joins the fields with slashes and adds the error code only when it is not zero:
     * source "Gallery", fitted true, action "Save" and errorCode 2 give "Gallery/Fit/Save/2".
     */
    public static class Stats {
        public String source = "Unknown";
        public boolean fitted;
        public String action;
        public int errorCode;

        public String toLabel() {
            return source + "/" + (fitted ? "Fit" : "NoFit") + "/" + action
                    + (errorCode != 0 ? "/" + errorCode : "");
        }
    }

    public final Stats stats = new Stats();
    /**
     * Set on the executor's thread just before PATH_SAVED is sent; a later failed save leaves the
     * last successful path in place.
     */
    public String savedPath;

    private final Context context;
    private final ActivityHandler handler;
    /**
     * Not final so release can clear it; save checks it before any use.
     */
    private PhotoEditView view;

    public PhotoSaver(PhotoActivity activity, ActivityHandler handler, PhotoEditView view, PhotoCanvas canvas) {
        this.context = activity.getApplicationContext();
        this.handler = handler;
        this.view = view;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable; save treats that like
     * a folder it cannot create.
     */
    public static File getSaveDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** The selection handles must not be saved. */
    public void prepare() {
        stats.errorCode = 0;
        if (view != null) {
            view.deselect();
        }
    }

    /**
     * Reports phase 1 while drawing and phase {@code phases} while writing. The output keeps the
     * canvas's shape (the picture's own range in original mode) with its longer side as long as
     * the source photo's, between the view's size and MAX_SIZE.
     */
    public void save(Executor executor, final int phases, String path) {
        // A view with no size has nothing to record and would make side zero, which the scale
        // divides by.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            handler.obtainMessage(ActivityHandler.SAVE_FAILED, ERROR_NO_CANVAS, 0).sendToTarget();
            return;
        }
        Rect range = view.getRealPicRange();
        // Copied so the queued task keeps its own rectangle; a null or empty range falls back to
        // the whole view.
        final Rect area = range != null && !range.isEmpty() ? new Rect(range) : new Rect(0, 0, view.getWidth(), view.getHeight());
        int side = Math.max(area.width(), area.height());
        ImageUtils.ImageSize size = path != null ? ImageUtils.getImageSize(path) : null;
        // With no path or no readable size, target equals side and the scale works out to 1.
        int target = size != null ? Math.max(size.width, size.height) : side;
        // The photo's longer side is clamped between side and MAX_SIZE and divided by side: an
        // area of 1080 by 1350 with a 4000-pixel photo gives 2048 / 1350 ≈ 1.517; a 640-pixel
        // photo gives 1350 / 1350 = 1. An area wider than MAX_SIZE scales below 1.
        final float scale = Math.min(Math.max(target, side), MAX_SIZE) / (float) side;
        final Picture picture = new Picture();
        // Recording happens here at the view's own size; the task only replays the Picture, so it
        // never draws the live view.
        view.draw(picture.beginRecording(view.getWidth(), view.getHeight()));
        picture.endRecording();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                Bitmap bitmap = null;
                File file = null;
                try {
                    // (1, 1) marks the drawing phase; the report after drawing sends (1, phases)
                    // for the writing phase.
                    handler.obtainMessage(ActivityHandler.SAVING_PROGRESS, 1, 1).sendToTarget();
                    // Each side is rounded on its own: 1080 by 1350 at 1.517 gives a 1638 by 2048
                    // bitmap.
                    bitmap = Bitmap.createBitmap(Math.round(area.width() * scale),
                            Math.round(area.height() * scale), Bitmap.Config.ARGB_8888);
                    Canvas out = new Canvas(bitmap);
                    // JPEG keeps no alpha, so white stands in for whatever the picture leaves
                    // transparent.
                    out.drawColor(Color.WHITE);
                    // A layer of its own, as the view has on screen: the mask's modes need its
                    // transparent pixels, not the white.
                    out.saveLayer(null, null);
                    // Scaling first means the translate is in view units: the area's top-left
                    // moves to the origin, then everything is enlarged.
                    out.scale(scale, scale);
                    out.translate(-area.left, -area.top);
                    out.drawPicture(picture);
                    // restore composites the layer onto the white background.
                    out.restore();
                    handler.obtainMessage(ActivityHandler.SAVING_PROGRESS, 1, phases).sendToTarget();
                    File dir = getSaveDir(context);
                    // An existing folder is used as is; otherwise mkdirs must succeed.
                    if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
                        error = ERROR_FOLDER;
                    } else {
                        file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                        OutputStream os = new FileOutputStream(file);
                        try {
                            // Quality 95. A false return counts as a write error, and the partly
                            // written file is deleted below.
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os)) {
                                error = ERROR_WRITE;
                            }
                        } finally {
                            // Runs even if compress throws; an IOException from close itself also
                            // ends up as ERROR_WRITE.
                            os.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = ERROR_WRITE;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    error = ERROR_MEMORY;
                } finally {
                    // Only the file is needed afterwards, so the bitmap is released on success and
                    // on failure alike.
                    ImageUtils.recycleBitmap(bitmap);
                }
                if (error != 0) {
                    // file is set only once writing began, so only this save's own output is
                    // removed.
                    if (file != null) {
                        file.delete();
                    }
                    handler.obtainMessage(ActivityHandler.SAVE_FAILED, error, 0).sendToTarget();
                    return;
                }
                // EXIF is written after the stream is closed and before the path is published.
                MultiTouchHelper.getInstance().writeExifMetadata(file.getPath());
                savedPath = file.getPath();
                handler.obtainMessage(ActivityHandler.PATH_SAVED, savedPath).sendToTarget();
                handler.sendEmptyMessage(ActivityHandler.SAVE_DONE);
                handler.sendEmptyMessage(ActivityHandler.SAVE_SUCCESS);
            }
        });
    }

    public void release() {
        view = null;
    }
}
