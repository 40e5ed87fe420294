/*
 * Drives PhotoActivity's crop flow under Robolectric with native graphics, using a 200x100 PNG
 * that is red on the left and blue on the right. A test opens the crop tool, starts CropActivity
 * from the recorded intent, drags a region, and feeds the returned path back to PhotoActivity as
 * an activity result. It checks the cropped file's size and colours, that cancelling keeps the
 * photo, that four rotations restore the rendered canvas, and that a crop result is ignored in
 * collage mode. Colours are compared with a tolerance because of filtering.
 */
package com.renlara.instafit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.noel.mobie.winkedt.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.ImageSticker;
import unnamed.PhotoEditView;
import unnamed.PhotoItem;

import static com.renlara.instafit.PhotoSaverTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rewritten before every test, so each test starts from the same image.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // 200x100: red on the left half, blue on the right
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits the red fill to x below 100.
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        photo = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theChosenRegionBecomesThePhoto() {
        PhotoActivity activity = start();
        Intent request = openCrop(activity);
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, request).setup().get();
        View frame = crop.findViewById(R.id.crop_view);
        // The top-left corner goes to (40, 20) and the bottom-right to (140, 70), leaving a 100x50
        // region whose red part covers x 40 to 100, i.e. the first 60 px.
        drag(frame, 0, 0, 40, 20);
        drag(frame, 200, 100, 140, 70);
        crop.findViewById(R.id.crop_ok).performClick();
        // The result is checked only once the crop activity is finishing.
        TestMedia.await(() -> {
            return crop.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        String path = result.getStringExtra("_path_");
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(100, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        // Cropped x 55 is inside the 60 px red part and x 65 is past it.
        assertClose(Color.RED, cropped.getPixel(55, 25));
        assertClose(Color.BLUE, cropped.getPixel(65, 25));

        // The result goes back under the same request, as though CropActivity had returned it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        settle(activity);
        assertEquals(path, ((PhotoItem) activity.getPhotoEditor().canvas.getPicItems().get(0)).path);
        // The red part is now 60% of the width, where the original showed blue past 50%
        Bitmap shot = shot(activity);
        // 55% of the width falls inside the new 60% red part.
        assertClose(Color.RED, shot.getPixel(shot.getWidth() * 55 / 100, shot.getHeight() / 2));
    }

    @Test
    public void cancelLeavesThePhoto() {
        PhotoActivity activity = start();
        Intent request = openCrop(activity);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request).setup().get();
        crop.findViewById(R.id.crop_cancel).performClick();
        // Cancel finishes at once, so no waiting is needed.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(crop).getResultIntent());
        settle(activity);
        assertEquals(photo.getPath(), ((PhotoItem) activity.getPhotoEditor().canvas.getPicItems().get(0)).path);
    }

    @Test
    public void rotatingFourTimesGivesTheOriginal() {
        PhotoActivity activity = start();
        activity.findViewById(R.id.crop_bottom).performClick();
        settle(activity);
        Bitmap before = shot(activity);
        for (int i = 1; i <= 4; i++) {
            activity.findViewById(R.id.rotate).performClick();
            settle(activity);
            // The photo looks different after one, two or three quarter turns, so only the fourth
            // shot should match.
            assertEquals("rotations: " + i, i == 4, before.sameAs(shot(activity)));
        }
    }

    @Test
    public void aCropResultInCollageModeIsIgnored() throws Exception {
        // Both are copies of the same PNG; only their paths differ.
        File second = copy("second.png");
        File cropped = copy("cropped.png");
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(Uri.fromFile(photo));
        streams.add(Uri.fromFile(second));
        TestMedia.grantStoragePermissions();
        TestMedia.install();
        // Two file URIs in EXTRA_STREAM open the editor with both photos.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams))
                .setup().get();
        settle(activity);
        // REQUEST_CROP
        activity.onActivityResult(2773, Activity.RESULT_OK, new Intent().putExtra("_path_", cropped.getPath()));
        settle(activity);
        // Collage mode stays on and both paths are unchanged.
        assertTrue(activity.getPhotoEditor().multiPic);
        java.util.List<ImageSticker> pics = activity.getPhotoEditor().canvas.getPicItems();
        assertEquals(2, pics.size());
        assertEquals(photo.getPath(), ((PhotoItem) pics.get(0)).path);
        assertEquals(second.getPath(), ((PhotoItem) pics.get(1)).path);
    }

    private PhotoActivity start() {
        return PhotoSaverTest.startWith(photo).get();
    }

    // The crop tool's crop button; the request it starts
    private Intent openCrop(PhotoActivity activity) {
        // The crop tool must be open before its crop button can be tapped.
        activity.findViewById(R.id.crop_bottom).performClick();
        settle(activity);
        activity.findViewById(R.id.crop).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(photo.getPath(), request.getStringExtra("path"));
        return request;
    }

    // From one point of the 200x100 photo to another, as the view shows it fitted
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Matches the view's fit of the photo; e.g. a 400x300 view gives scale 2, left 0, top 50,
        // so photo point (40, 20) lands at (80, 90).
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float left = (view.getWidth() - 200 * scale) / 2;
        float top = (view.getHeight() - 100 * scale) / 2;
        // Zero means the view has not been laid out, and every touch would land at one point.
        assertTrue(scale > 0);
        // Down, move and up at times 0, 10 and 20 on one path; the down point decides what the
        // drag moves.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + fromX * scale, top + fromY * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left + toX * scale, top + toY * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left + toX * scale, top + toY * scale, 0));
    }

    private static Bitmap shot(PhotoActivity activity) {
        PhotoEditView view = activity.getPhotoEditor().canvas;
        // Draws the editor view at its laid-out size, so two shots can be compared with sameAs.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private File copy(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Files.copy fails if the target exists, so each name is used once per test.
        java.nio.file.Files.copy(photo.toPath(), file.toPath());
        return file;
    }

    private static void assertClose(int expected, int actual) {
        // Only the red and blue channels are compared, each within 23; a failure reports the
        // actual pixel in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
