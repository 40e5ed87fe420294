/*
 * Exercises PhotoActivity's bottom panels by tapping their RecyclerView items and checking
 * PhotoCanvas state or the pixels it draws. Each test starts the activity through startSingle or
 * startCollage, which write PNG photos with photo, install them in TestMedia and wait for them.
 * After each tap idle runs posted work, and settle waits until every photo sticker has a bitmap
 * and the progress overlay is hidden, since loading and rendering run on other threads. shot draws
 * the canvas view into a bitmap, so pixel checks see what the view would show; native graphics
 * mode makes that drawing real.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoActivity;
import com.renlara.instafit.PhotoCanvas;
import com.renlara.instafit.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage, layout, background, border, ratio, filter and adjust panels, used through
 * PhotoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
    /**
     * The photos' colour, rgb(200, 100, 50), whose channels the sepia test uses as r, g and b.
     */
    private static final int PHOTO = Color.rgb(200, 100, 50);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by startSingle or startCollage and read by every helper.
     */
    private PhotoActivity activity;

    // -- collage

    @Test
    public void threePhotosChosenAndALayoutPickedGiveThreeCellsInThatLayout() throws Exception {
        // Four photos at grid positions 1 to 4; position 0 is the extra entry that startCollage's
        // count + 1 allows for.
        RecyclerView grid = startCollage(4);
        for (int i = 1; i <= 3; i++) {
            tap(grid, i, R.id.gallery_item);
        }
        settle();
        activity.findViewById(R.id.layout).performClick();
        idle();
        // Item 2 of the LayoutLayout panel, whose points are LayoutFactory.create(3)[2].
        tap(panel("LayoutLayout"), 2, R.id.gallery_item);
        settle();

        PointF[][] layout = LayoutFactory.create(3)[2].second;
        assertSame(layout, canvas().picPoints);
        List<ImageSticker> pics = canvas().canvas.getPicItems();
        assertEquals(3, pics.size());
        // Layout points are percentages of the canvas, so the point (50, 100) on a 600 px square
        // canvas lies at (300, 600).
        float w = canvas().width / 100f, h = canvas().height / 100f;
        for (int i = 0; i < 3; i++) {
            // Points 0 and 2 of a cell are taken as opposite corners, and each picture's centre
            // must lie inside its cell.
            RectF cell = new RectF(layout[i][0].x * w, layout[i][0].y * h, layout[i][2].x * w, layout[i][2].y * h);
            assertTrue(cell.contains(pics.get(i).bounds.centerX(), pics.get(i).bounds.centerY()));
        }
    }

    @Test
    public void aTenthPhotoIsRefusedWithThePromotionFirstAndThenTheToast() throws Exception {
        RecyclerView grid = startCollage(10);
        for (int i = 1; i <= 9; i++) {
            tap(grid, i, R.id.gallery_item);
        }
        tap(grid, 10, R.id.gallery_item);
        // The first refused tap shows a dialog; the second, with the dialog up, shows the toast
        // with the limit 9.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(grid, 10, R.id.gallery_item);
        assertEquals(activity.getString(R.string.collage_max_size, 9), ShadowToast.getTextOfLatestToast());
        settle();
        // The tenth photo stays unselected and the canvas keeps nine pictures.
        assertFalse(item(grid, 10, R.id.gallery_item).isSelected());
        assertEquals(9, canvas().canvas.getPicItems().size());
    }

    @Test
    public void deselectingAPhotoRemovesEveryCopyOfIt() throws Exception {
        RecyclerView grid = startCollage(2);
        // Read before any tap so it can be handed back through the system gallery.
        String first = path(grid, 1);
        tap(grid, 1, R.id.gallery_item);
        tap(grid, 2, R.id.gallery_item);
        // The same photo once more, through the system gallery
        tap(grid, 0, R.id.btn_sysGallery);
        // Answers the gallery request with the first photo's file, so the canvas now holds it
        // twice.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(first))));
        settle();
        assertEquals(3, canvas().canvas.getPicItems().size());

        // Deselecting the first photo in the grid must drop both copies, leaving only the second
        // photo.
        tap(grid, 1, R.id.gallery_item);
        settle();
        List<ImageSticker> pics = canvas().canvas.getPicItems();
        assertEquals(1, pics.size());
        assertEquals(path(grid, 2), ((PhotoItem) pics.get(0)).path);
    }

    @Test
    public void aMaskSwitchesTheRatioAndTakingItOffSwitchesBack() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        // From the photo's own ratio to the canvas ratio and back
        activity.findViewById(R.id.fit_toggle_btn).performClick();
        // The fit toggle turns on original mode, the photo's own ratio.
        assertTrue(canvas().canvas.isOriginalMode());
        pickMask(1);
        assertFalse(canvas().canvas.isOriginalMode());
        // Panel position 1 maps through LayoutFactory.masks[1][1] to the canvas's mask index.
        assertEquals(LayoutFactory.masks[1][1], canvas().maskIndex);
        assertNotNull(canvas().canvas.getMaskBitmap());
        pickMask(0);
        assertTrue(canvas().canvas.isOriginalMode());
        // With no mask, maskIndex is -1 and there is no mask bitmap.
        assertEquals(-1, canvas().maskIndex);
        assertNull(canvas().canvas.getMaskBitmap());

        // From another ratio to the mask ratio and back
        pickRatio(AppConstants.AspectRatio.LANDSCAPE_16_9);
        pickMask(2);
        // A mask forces MASK_RATIO, and removing it restores the ratio picked before it.
        assertSame(AppConstants.MASK_RATIO, canvas().getRatio());
        pickMask(0);
        assertSame(AppConstants.AspectRatio.LANDSCAPE_16_9, canvas().getRatio());
    }

    // -- background and ratio

    @Test
    public void aColourBackgroundShowsAroundThePhotoAndARatioShapesTheCanvas() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        // Final so the await lambda can read it.
        final int color = AppConstants.COLORS[2];
        // The position is chosen so that its entry draws COLORS[2], the colour awaited below.
        pickBackground(2 + 2 + AppConstants.BACKGROUNDS.length);
        // The 3:2 photo leaves bands above and below it on the square canvas
        TestMedia.await(() -> shot().getPixel(shot().getWidth() / 2, 2) == color);
        // The photo fills the middle of the square, so the centre pixel keeps the photo's colour.
        assertEquals(PHOTO, shot().getPixel(shot().getWidth() / 2, shot().getHeight() / 2));

        pickRatio(AppConstants.AspectRatio.LANDSCAPE_16_9);
        final View view = canvas().canvas;
        // Cross-multiplying avoids rounding: 1600 wide by 900 high gives 14400 on both sides,
        // exactly 16:9.
        TestMedia.await(() -> view.getWidth() > 0 && view.getWidth() * 9 == view.getHeight() * 16);
    }

    @Test
    public void reselectingTheCurrentBackgroundDoesNothing() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        pickBackground(3);
        // Background changes are counted through the Analytics log tag; a repeat tap on the
        // selected entry must add none.
        int events = backgroundEvents();
        tap(panel(), 3, R.id.gallery_item);
        assertEquals(events, backgroundEvents());
        // Position 3 stays on COLORS[1].
        assertEquals(AppConstants.COLORS[1], canvas().bgColor);
    }

    @Test
    public void aRealBackgroundLeavesThePhotosOwnRatio() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        activity.findViewById(R.id.fit_toggle_btn).performClick();
        assertTrue(canvas().canvas.isOriginalMode());
        pickBackground(2);
        assertFalse(canvas().canvas.isOriginalMode());
        // Picking a background leaves original mode, and bgType becomes 1.
        assertEquals(1, canvas().bgType);

        // A photo picked as the background, once the picker gives it
        activity.findViewById(R.id.fit_toggle_btn).performClick();
        // Item 0 starts the system picker, which is answered below with a blue photo.
        tap(panel(), 0, R.id.gallery_item);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("bg", Color.BLUE, Color.BLUE))));
        // A picked photo background turns original mode off again.
        assertFalse(canvas().canvas.isOriginalMode());
        // Blue shows in the band above the photo once the background photo has loaded.
        TestMedia.await(() -> shot().getPixel(shot().getWidth() / 2, 2) == Color.BLUE);
    }

    @Test
    public void theBlurLevelReachesTheDrawnBackground() throws Exception {
        // A red left half and a blue right half, so blurring spreads blue into the red side near
        // where they meet.
        startSingle(photo("p", Color.RED, Color.BLUE));
        // The photo entry is selected already: a tap opens its blur slider
        activity.findViewById(R.id.background).performClick();
        idle();
        // Item 1 is the photo entry; tapped while selected, it opens the blur slider, whose range
        // is 0 to 7.
        tap(panel(), 1, R.id.gallery_item);
        SeekBar bar = activity.findViewById(R.id.popSeekBar);
        assertEquals(7, bar.getMax());
        // In the band above the photo, a little left of where red meets blue
        slide(bar, 7);
        // At 2/5 of the width, left of the middle: full blur raises blue above 60 there, and no
        // blur brings it back below 10.
        TestMedia.await(() -> Color.blue(shot().getPixel(shot().getWidth() * 2 / 5, 2)) > 60);
        slide(bar, 0);
        TestMedia.await(() -> Color.blue(shot().getPixel(shot().getWidth() * 2 / 5, 2)) < 10);

        // An adjust slider opened next shows its own value on its own scale
        assertEquals(50, openAdjust(R.id.brightness).getProgress());
    }

    // -- filter and adjustments

    @Test
    public void aFilterChangesTheDrawnPhotoAsItsMatrixSays() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        activity.findViewById(R.id.filter).performClick();
        idle();
        // The filter at item 3, whose effect is checked below.
        tap(panel(), 3, R.id.gallery_item);
        settle();
        // Sepia
        int r = 200, g = 100, b = 50;
        // With r, g, b = 200, 100, 50 the three rows give 164.95, 146.8 and 114.35, so the
        // expected pixel is rgb(165, 147, 114).
        int sepia = Color.rgb(Math.round(.393f * r + .769f * g + .189f * b), Math.round(.349f * r + .686f * g + .168f * b),
                Math.round(.272f * r + .534f * g + .131f * b));
        assertEquals(sepia, centre());

        // Tapping it again draws nothing again
        Bitmap drawn = canvas().canvas.getPicItems().get(0).bitmap;
        tap(panel(), 3, R.id.gallery_item);
        // A repeat tap on the current filter shows no progress overlay and keeps the same bitmap
        // object.
        assertFalse(activity.findViewById(R.id.progress_layout).isShown());
        settle();
        assertSame(drawn, canvas().canvas.getPicItems().get(0).bitmap);
    }

    @Test
    public void fullBrightnessBrightensAndRestorePutsThePhotoBack() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        SeekBar bar = openAdjust(R.id.brightness);
        // Brightness runs from 0 to 100, and 50 is the value restore returns to; 100 must raise
        // every channel above the photo's.
        slide(bar, 100);
        TestMedia.await(() -> Color.red(centre()) > 200 && Color.green(centre()) > 100 && Color.blue(centre()) > 50);
        // Restore puts the slider back at 50 and clears the adjustments, so the original colour is
        // drawn again.
        panelView().findViewById(R.id.adjust_restore).performClick();
        TestMedia.await(() -> centre() == PHOTO);
        assertEquals(50, bar.getProgress());
        assertFalse(canvas().adjustments.isChanged());
    }

    @Test
    public void aSliderMoveDuringAPendingRenderIsDrawnAfterIt() throws Exception {
        startSingle(photo("p", PHOTO, PHOTO));
        SeekBar bar = openAdjust(R.id.brightness);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The drag begins but never ends, so both moves arrive within one drag.
        listener.onStartTrackingTouch(bar);
        move(bar, 60);
        // Still rendering 60
        move(bar, 65);
        ImageAdjustments at65 = new ImageAdjustments();
        at65.brightness = 65;
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.eraseColor(PHOTO);
        // The expected pixel comes from the same ImageAdjustments applied to a 1x1 bitmap of the
        // photo colour, so only the final value 65 may end up on the canvas.
        final int expected = at65.apply(one).getPixel(0, 0);
        TestMedia.await(() -> centre() == expected);
    }

    // -- helpers

    private PhotoCanvas canvas() {
        return activity.getPhotoEditor();
    }

    // A left and a right half; noise (for the gallery, which skips files under 10 KB) when left is 0
    private File photo(String name, int left, int right) throws Exception {
        // 120 by 80 is 3:2, which leaves bands above and below the photo on a square canvas.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // Seeded from the name, so each photo's noise repeats from run to run while different
        // names give different files.
        Random random = new Random(name.hashCode());
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                // With left 0 every pixel becomes noise, made opaque by the alpha mask; otherwise
                // only the right half, from x = 60, takes the right colour.
                if (left == 0 || x >= 60) {
                    bitmap.setPixel(x, y, left == 0 ? random.nextInt() | 0xFF000000 : right);
                }
            }
        }
        File file = folder.newFile(name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colours read back exactly; the quality value does not affect
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void startSingle(File photo) {
        TestMedia.grantStoragePermissions();
        TestMedia.install(photo);
        activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // Selects the photo directly, as a gallery pick would, then waits for it to be drawn.
        activity.onImageSelected(photo.getPath(), true);
        settle();
    }

    // Collage mode over count photos; the gallery once it lists them
    private RecyclerView startCollage(int count) throws Exception {
        File[] photos = new File[count];
        for (int i = 0; i < count; i++) {
            photos[i] = photo("p" + i, 0, 0);
            // Earlier photos get later times: with a count of 4, p0 to p3 get 4000, 3000, 2000 and
            // 1000 ms, so newest-first order puts p0 at grid position 1.
            photos[i].setLastModified(1000L * (count - i));
        }
        TestMedia.grantStoragePermissions();
        TestMedia.install(photos);
        activity = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("Collage", true)).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.gallery_layout);
        // The grid holds one entry more than there are photos, the one at position 0.
        TestMedia.await(() -> grid.getAdapter().getItemCount() == count + 1);
        return grid;
    }

    private void pickMask(int position) {
        activity.findViewById(R.id.layout).performClick();
        idle();
        tap(panel("LayoutLayout"), position, R.id.gallery_item);
        activity.setBottomMode(-1);
        settle();
    }

    private void pickRatio(AppConstants.AspectRatio ratio) {
        activity.findViewById(R.id.ratio).performClick();
        idle();
        // Ratio items follow AspectRatio's order, and the clickable view in each has the id ratio.
        tap(panel(), ratio.ordinal(), R.id.ratio);
        activity.setBottomMode(-1);
        settle();
    }

    private void pickBackground(int position) {
        activity.findViewById(R.id.background).performClick();
        idle();
        tap(panel(), position, R.id.gallery_item);
    }

    private SeekBar openAdjust(int button) {
        activity.findViewById(R.id.adjust).performClick();
        idle();
        panelView().findViewById(button).performClick();
        return activity.findViewById(R.id.popSeekBar);
    }

    // A drag to progress, as the seek bar reports it
    private static void slide(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        move(bar, progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void move(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // Calls the listener directly with fromUser true, the flag a user drag carries.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private int backgroundEvents() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Counts only entries whose message starts with Background/.
            n += item.msg.startsWith("Background/") ? 1 : 0;
        }
        return n;
    }

    // The strip of the open panel, or of the fragment with the tag
    private RecyclerView panel(String tag) {
        // Used for the layout panel, found through its tag LayoutLayout.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private View panelView() {
        // The fragment currently in the bottom_layout container, that is, the open panel.
        return activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout).getView();
    }

    private RecyclerView panel() {
        return (RecyclerView) panelView();
    }

    // The view of the id in the item at position (the item itself when it has the id)
    private static View item(RecyclerView list, int position, int id) {
        // Scrolling and idling first lets a holder exist even for an item off screen, which the
        // assertion then requires.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView.getId() == id ? holder.itemView : holder.itemView.findViewById(id);
    }

    private static String path(RecyclerView grid, int position) {
        // The photo's path is stored on the item view as the tag with key tagID_path.
        return (String) item(grid, position, R.id.gallery_item).getTag(R.id.tagID_path);
    }

    private static void tap(RecyclerView list, int position, int id) {
        item(list, position, id).performClick();
        idle();
    }

    private Bitmap shot() {
        View view = canvas().canvas;
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    private int centre() {
        Bitmap shot = shot();
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
    }

    // Until every photo is drawn and no load is in progress
    private void settle() {
        final View progress = activity.findViewById(R.id.progress_layout);
        TestMedia.await(() -> {
            // An empty canvas never counts as drawn, so settle needs at least one picture.
            boolean drawn = !canvas().canvas.getPicItems().isEmpty();
            for (ImageSticker pic : canvas().canvas.getPicItems()) {
                drawn &= pic.bitmap != null;
            }
            // The overlay must be hidden as well, so a load still running keeps the wait going.
            return drawn && progress.getVisibility() != View.VISIBLE;
        });
    }


    private static void idle() {
        // Runs only work already due on the main looper; it does not wait for background threads.
        ShadowLooper.idleMainLooper();
    }
}
