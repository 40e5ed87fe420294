/*
 * Lets the user pick a rectangular region of a photo and saves that region as a new JPEG. onCreate
 * decodes the photo at no more than 2048 px a side, rotated by ImageUtils, and hands it to
 * CropView. CropView keeps the crop frame in bitmap pixels while the user drags it. On OK the
 * frame is read on the UI thread. The cut and the save then run on the shared application
 * executor. The result, or a failure toast, comes back on the UI thread before the activity
 * finishes.
 */
package com.renlara.instafit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import java.io.File;

import unnamed.BitmapUtils;
import unnamed.ImageUtils;
import unnamed.ToastUtil;

/**
 * Crops the photo given as "path": the user drags the frame (inside) or its corners; OK writes
 * the region to a file of the app off the UI thread and returns its path as "_path_".
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int MAX_SIZE = 2048;

    private String path;
    private Bitmap bitmap;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        // The sample options cap the decode at MAX_SIZE on each side, so the crop rectangle refers
        // to this scaled bitmap and not to the file's full resolution. A null path or a failed
        // decode leaves bitmap null.
        bitmap = path == null ? null : ImageUtils.decodeFileAndRotate(path,
                ImageUtils.createSampleOptions(path, MAX_SIZE, MAX_SIZE), true);
        if (bitmap == null) {
            ToastUtil.show(this, R.string.cant_load_image);
            finish();
            return;
        }
        setContentView(R.layout.activity_crop);
        cropView = (CropView) findViewById(R.id.crop_view);
        cropView.setBitmap(bitmap);
        findViewById(R.id.crop_ok).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_cancel) {
            finish();
            return;
        }
        // Disabling the button keeps a second tap from queuing another save while the first one
        // runs.
        v.setEnabled(false);
        // The rectangle is read on the UI thread before the job is queued, so the worker gets a
        // fixed copy of the frame.
        final Rect rect = cropView.getCropRect();
        final File dir = new File(getFilesDir(), "crop");
        MyApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    // Earlier crops are no longer shown; the one being cropped stays.
                    File[] old = dir.listFiles();
                    for (int i = 0; old != null && i < old.length; i++) {
                        if (!old[i].getPath().equals(path)) {
                            old[i].delete();
                        }
                    }
                    // mkdirs runs after the clean-up, so the first crop creates the folder.
                    // listFiles gives null for a missing folder, and the loop condition covers
                    // that case.
                    dir.mkdirs();
                    // getCropRect has already clipped rect to the bitmap's bounds.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
                    // The time stamp gives each crop a new file name.
                    file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
                    if (!BitmapUtils.saveBitmap(cropped, Bitmap.CompressFormat.JPEG, file.getPath())) {
                        file = null;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    file = null;
                }
                final File result = file;
                // Posted back to the UI thread for setResult, the toast and finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // The caller reads the new file's path from the "_path_" extra.
                            setResult(RESULT_OK, new Intent().putExtra("_path_", result.getPath()));
                        } else {
                            ToastUtil.show(CropActivity.this, R.string.crop_failed);
                        }
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The photo fitted in the view with the crop frame over it. The frame is kept in the photo's
     * pixels; touches are mapped back through the inverse of the fitting matrix.
     */
    public static class CropView extends View {
        private final Paint shadePaint = new Paint();
        private final Paint framePaint = new Paint();
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private final RectF frame = new RectF();
        /** The photo as shown (view pixels). */
        private final RectF image = new RectF();
        /**
         * The touch reach around a corner is 24 dp converted to pixels. The frame stroke is an
         * eighth of it, and the corner circles use a third of it as their radius.
         */
        private final float touchSize = 24 * getResources().getDisplayMetrics().density;
        private Bitmap bitmap;
        /** -1 none, 0..3 the corner held (TL, TR, BR, BL), 4 the whole frame. */
        private int mode = -1;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shadePaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(touchSize / 8);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // A new bitmap starts with the frame covering the whole photo.
            frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            requestLayout();
            invalidate();
        }

        public Rect getCropRect() {
            Rect rect = new Rect();
            frame.round(rect);
            // onTouchEvent clamps the frame to the bitmap, and intersect keeps the rounded
            // rectangle within the bitmap's bounds as well.
            rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return rect;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // CENTER scales the photo uniformly to fit the view and centres it. Example: a 2000 x
            // 1000 photo in a 1000 x 1000 view gets a scale of 0.5 and spans y 250 to 750.
            matrix.setRectToRect(image, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            // Converts image from bitmap coordinates to view coordinates in place, giving the
            // photo's on-screen rectangle that bounds the shading.
            matrix.mapRect(image);
            // The inverse maps touches from view pixels back into bitmap pixels.
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            RectF viewFrame = new RectF();
            // The frame is mapped into view coordinates only for drawing. The stored frame stays
            // in bitmap pixels.
            matrix.mapRect(viewFrame, frame);
            // Four rectangles shade the photo outside the frame: full-width bands above and below
            // it, then the left and right strips between them, so no area is shaded twice.
            canvas.drawRect(image.left, image.top, image.right, viewFrame.top, shadePaint);
            canvas.drawRect(image.left, viewFrame.bottom, image.right, image.bottom, shadePaint);
            canvas.drawRect(image.left, viewFrame.top, viewFrame.left, viewFrame.bottom, shadePaint);
            canvas.drawRect(viewFrame.right, viewFrame.top, image.right, viewFrame.bottom, shadePaint);
            canvas.drawRect(viewFrame, framePaint);
            float[] corners = {viewFrame.left, viewFrame.top, viewFrame.right, viewFrame.top, viewFrame.right, viewFrame.bottom, viewFrame.left, viewFrame.bottom};
            for (int i = 0; i < 8; i += 2) {
                canvas.drawCircle(corners[i], corners[i + 1], touchSize / 3, framePaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            // mapRadius converts the reach into bitmap pixels, so a corner is equally easy to grab
            // at any display scale. Example: at a view scale of 0.5, a reach of 48 view px becomes
            // 96 bitmap px.
            float reach = inverse.mapRadius(touchSize);
            // The smallest allowed frame side is twice the reach, but never more than the photo's
            // shorter side, so a small photo can still hold a frame.
            float min = Math.min(2 * reach, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.right,
                            frame.bottom, frame.left, frame.bottom};
                    // A touch inside the frame selects moving the whole frame. The corner test
                    // after it overrides that choice. Because the test runs from 0 to 3, the last
                    // corner in reach wins when several corners are close together.
                    mode = frame.contains(point[0], point[1]) ? 4 : -1;
                    for (int i = 0; i < 4; i++) {
                        if (Math.abs(corners[2 * i] - point[0]) < reach && Math.abs(corners[2 * i + 1] - point[1]) < reach) {
                            mode = i;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 4) {
                        // The step is clamped so the frame stops at the bitmap edges. Example:
                        // with frame.right at 900 on a 1000 px bitmap, a drag of +150 moves the
                        // frame only 100.
                        float dx = Math.max(-frame.left, Math.min(point[0] - lastX, bitmap.getWidth() - frame.right));
                        float dy = Math.max(-frame.top, Math.min(point[1] - lastY, bitmap.getHeight() - frame.bottom));
                        frame.offset(dx, dy);
                    } else if (mode >= 0) {
                        // Corners 0 and 3 move the left edge and corners 1 and 2 the right edge.
                        // Corners 0 and 1 move the top and corners 2 and 3 the bottom.
                        if (mode == 0 || mode == 3) {
                            // The edge follows the finger but stays inside the bitmap and at least
                            // min away from the opposite edge.
                            frame.left = Math.max(0, Math.min(point[0], frame.right - min));
                        } else {
                            frame.right = Math.min(bitmap.getWidth(), Math.max(point[0], frame.left + min));
                        }
                        if (mode < 2) {
                            frame.top = Math.max(0, Math.min(point[1], frame.bottom - min));
                        } else {
                            frame.bottom = Math.min(bitmap.getHeight(), Math.max(point[1], frame.top + min));
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mode = -1;
                    break;
            }
            // The point is stored on every event, including the down event, so the first move's
            // delta is measured from the touch point.
            lastX = point[0];
            lastY = point[1];
            // Returning true while a corner or the frame is held keeps this view receiving the
            // rest of the gesture. A touch outside both is not consumed.
            return mode != -1;
        }
    }
}
