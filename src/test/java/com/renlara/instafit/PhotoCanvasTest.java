/*
 * Drives the photo editor screen under Robolectric with native graphics and checks what its canvas
 * holds and what it draws. Each test writes three noisy one-colour photos with staggered
 * modification times and registers them through TestMedia. It then starts PhotoActivity from the
 * launcher or from a multi-photo share, and settle waits until every photo is decoded. Results are
 * read from the canvas's photo items (paths, bounds, display sizes) and from a bitmap the canvas
 * view is drawn into, so a check holds only if the layout and the painting agree. Touches go
 * straight to the canvas view as down/up pairs, each followed by a main-looper idle.
 */
package com.renlara.instafit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.ImageSticker;
import unnamed.PhotoEditView;
import unnamed.PhotoItem;
import unnamed.StickerPacks;
import unnamed.TextItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCanvasTest {
    /**
     * A fresh folder per test, so photo files and names never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File red, green, blue;

    @Before
    public void setUp() throws Exception {
        // These times make blue the newest and red the oldest, which decides what the strip shows
        // first.
        red = photo("red", Color.RED, 1000);
        green = photo("green", Color.GREEN, 2000);
        blue = photo("blue", Color.BLUE, 3000);
        TestMedia.grantStoragePermissions();
    }

    @Test
    public void photoPickedInTheStripIsDrawnOnTheCanvas() {
        TestMedia.install(red, blue);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        settle(activity);
        // The strip picks the newest photo by itself; a tap on another one loads that
        assertEquals(blue.getPath(), ((PhotoItem) pics(activity).get(0)).path);
        // Replaces the canvas photo with red; settle runs again because the new bitmap decodes in
        // the background.
        activity.onImageSelected(red.getPath(), true);
        settle(activity);

        List<ImageSticker> pics = pics(activity);
        // Only one item remains, so the pick replaced blue rather than adding a second photo.
        assertEquals(1, pics.size());
        assertEquals(red.getPath(), ((PhotoItem) pics.get(0)).path);
        Bitmap shot = shot(activity);
        // A 3:2 photo fits the square canvas: its band across the middle shows it
        assertColor(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        // x = 2 sits at the very left edge, so red there shows the photo spans the full canvas
        // width.
        assertColor(Color.RED, shot.getPixel(2, shot.getHeight() / 2));
        // Worked case: on a 480-pixel square canvas the 150x100 photo scales to 480 wide and 480 *
        // 2 / 3 = 320 tall; the delta of 1 absorbs rounding.
        assertEquals(shot.getWidth(), pics.get(0).getDisplayWidth(), 1);
        assertEquals(shot.getWidth() * 2 / 3, pics.get(0).getDisplayHeight(), 1);
    }

    @Test
    public void collageOfThreeIsLaidOutInThreeCells() {
        PhotoActivity activity = startCollage();
        List<ImageSticker> pics = pics(activity);
        assertEquals(3, pics.size());
        // One layout point per photo, so the collage layout follows the photo count.
        assertEquals(3, activity.getPhotoEditor().picPoints.length);
        Bitmap shot = shot(activity);
        File[] files = {red, green, blue};
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Items keep the order of the shared URIs (red, green, blue), which is why files[i] and
        // colors[i] line up with pics.get(i).
        for (int i = 0; i < 3; i++) {
            RectF cell = pics.get(i).bounds;
            assertEquals(files[i].getPath(), ((PhotoItem) pics.get(i)).path);
            assertColor(colors[i], shot.getPixel((int) cell.centerX(), (int) cell.centerY()));
            // Comparing each cell only with earlier ones still covers every pair once; no two
            // cells may overlap.
            for (int j = 0; j < i; j++) {
                assertFalse(RectF.intersects(cell, pics.get(j).bounds));
            }
        }
    }

    @Test
    public void swapExchangesTheTwoPhotosCountingPhotosOnly() {
        PhotoActivity activity = startCollage();
        // A text at the head of the canvas's items must not shift the collage slots
        activity.getPhotoEditor().addText("Hi", false);
        // Draws once after adding the text and before the taps; the bitmap itself is not checked
        // here.
        shot(activity);
        // A tap on a photo cell must bring up the photo menu, from which swap is armed.
        tapCell(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_menu).getVisibility());
        activity.findViewById(R.id.swap_btn).performClick();
        // The second tap picks the partner: cells 0 and 2 exchange red and blue, while green in
        // cell 1 stays.
        tapCell(activity, 2);
        settle(activity);

        List<ImageSticker> pics = pics(activity);
        assertEquals(blue.getPath(), ((PhotoItem) pics.get(0)).path);
        assertEquals(green.getPath(), ((PhotoItem) pics.get(1)).path);
        assertEquals(red.getPath(), ((PhotoItem) pics.get(2)).path);
        // Swap mode ends after a single exchange.
        assertFalse(activity.swapMode);
        Bitmap shot = shot(activity);
        RectF first = pics.get(0).bounds;
        // The point 4 pixels inside the first cell's corner, the same spot tapCell uses, must now
        // paint blue.
        assertColor(Color.BLUE, shot.getPixel((int) first.left + 4, (int) first.top + 4));
    }

    @Test
    public void deleteRemovesTheTappedPhoto() {
        PhotoActivity activity = startCollage();
        // Cell 1 holds green; deleting it must leave red and blue in their original order.
        tapCell(activity, 1);
        activity.findViewById(R.id.delete_btn).performClick();
        settle(activity);

        List<ImageSticker> pics = pics(activity);
        assertEquals(2, pics.size());
        assertEquals(red.getPath(), ((PhotoItem) pics.get(0)).path);
        assertEquals(blue.getPath(), ((PhotoItem) pics.get(1)).path);
        // Layout points shrink together with the photos, from three to two.
        assertEquals(2, activity.getPhotoEditor().picPoints.length);
    }

    @Test
    public void tappedTextOpensItsPanelAndATappedPhotoClosesIt() {
        PhotoActivity activity = startCollage();
        TextItem text = activity.getPhotoEditor().addText("Hi", false);
        shot(activity);
        // The text's own centre is used so that the tap lands on the text and not on the photo
        // beneath it.
        float[] centre = text.getCenter();
        tap(activity, centre[0], centre[1]);
        assertSame(text, activity.getSelectedText());
        // A sticker put on top leaves the text selected
        activity.onStickerSelected(StickerPacks.packResourceIds[1][0], 1, 0, 1);
        // The selection is read from the canvas itself as well, not only through the activity.
        assertSame(text, activity.getPhotoEditor().canvas.getSelectedItem());
        shot(activity);

        // A tap on a photo clears the text selection and shows the photo menu instead.
        tapCell(activity, 0);
        assertNull(activity.getSelectedText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_menu).getVisibility());
    }

    /**
     * Shares the three photos as one ACTION_SEND_MULTIPLE intent, which opens the editor with one
     * cell per URI, in list order.
     */
    private PhotoActivity startCollage() {
        TestMedia.install(red, green, blue);
        ArrayList<Uri> streams = new ArrayList<>();
        for (File file : new File[]{red, green, blue}) {
            streams.add(Uri.fromFile(file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    // A 3:2 photo of the colour with some noise, so that the strip takes it (over 10 KB)
    private File photo(String name, int color, long time) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
        // Seed 1 gives all three photos the same noise pattern; only the base colour differs.
        Random random = new Random(1);
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 100; y++) {
                int noise = random.nextInt(24);
                // Noise is subtracted and made absolute, so a zero channel turns positive. Red
                // (255,0,0) with noise 10 becomes (245,10,10). Noise stays under 24, well inside
                // assertColor's 40.
                bitmap.setPixel(x, y, Color.rgb(Math.abs(Color.red(color) - noise),
                        Math.abs(Color.green(color) - noise), Math.abs(Color.blue(color) - noise)));
            }
        }
        File file = folder.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument has no effect for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is set after writing, since writing the file would overwrite it.
        file.setLastModified(time);
        return file;
    }

    /**
     * Passes when red, green and blue each differ by less than 40 from the expected colour. Alpha
     * is ignored, and the failure message is the pixel in hex.
     */
    private static void assertColor(int expected, int pixel) {
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 40
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40);
    }

    private static List<ImageSticker> pics(PhotoActivity activity) {
        return activity.getPhotoEditor().canvas.getPicItems();
    }

    // Until every photo is decoded and the progress overlay is gone
    private static void settle(PhotoActivity activity) {
        View progress = activity.findViewById(R.id.progress_layout);
        // An empty list would pass allMatch trivially, hence the isEmpty check; all three
        // conditions must hold at the same time.
        TestMedia.await(() -> !pics(activity).isEmpty() && progress.getVisibility() != View.VISIBLE
                && pics(activity).stream().allMatch(pic -> pic.bitmap != null));
    }

    private static Bitmap shot(PhotoActivity activity) {
        PhotoEditView view = activity.getPhotoEditor().canvas;
        assertNotNull(view);
        // The bitmap matches the canvas view's size, so pixel coordinates equal the view
        // coordinates used in item bounds.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    // Near the top left corner of the cell, away from a text in the middle
    private static void tapCell(PhotoActivity activity, int index) {
        RectF cell = pics(activity).get(index).bounds;
        tap(activity, cell.left + 4, cell.top + 4);
    }

    private static void tap(PhotoActivity activity, float x, float y) {
        View view = activity.getPhotoEditor().canvas;
        // Both events share one down time and the up comes 50 ms later, so the pair forms a single
        // gesture at one point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch posted to the main thread before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }
}
