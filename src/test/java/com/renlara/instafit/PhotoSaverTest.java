/*
 * Tests saving from the photo editor: the canvas is written to a file under PhotoSaver.getSaveDir,
 * and the share screen is started with that file's path. Each test starts PhotoActivity with one
 * shared flat-colour PNG, edits it through the activity's callbacks and saves by clicking the save
 * menu item. save() then waits for the ShareActivity intent, and backFromShare() plays the return
 * from it as a pause, a cancelled result and a resume. The tests cover pixel agreement with the
 * drawn canvas, square output in fit mode, reuse of the file when nothing changed, the error
 * dialogs and the rate prompt's schedule. startWith and settle are static so other tests can open
 * the editor the same way.
 */
package com.renlara.instafit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.noel.mobie.winkedt.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppConstants;
import unnamed.LayoutFactory;
import unnamed.PhotoEditView;
import unnamed.StickerPacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSaverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept so backFromShare can pause and resume the same activity; tests that restart reassign
     * both fields.
     */
    private ActivityController<PhotoActivity> controller;
    private PhotoActivity activity;

    @Before
    public void setUp() throws Exception {
        // A 120x80 red photo, 3:2, is opened before every test.
        controller = startWith(photo("red.png", 120, 80, Color.RED));
        activity = controller.get();
    }

    @Test
    public void saveWritesTheCanvasAndOpensTheShareScreen() throws Exception {
        // A colour choice, a sticker and a layout mask are applied in turn, each settled before
        // the next.
        activity.onItemSelected((byte) 1, Color.YELLOW);
        settle(activity);
        activity.onStickerSelected(StickerPacks.packResourceIds[0][0], 0, 0, 1);
        settle(activity);
        activity.onSelectionChanged(LayoutFactory.masks[2][1], LayoutFactory.masks[2][2]);
        settle(activity);
        PhotoEditView view = activity.getPhotoEditor().canvas;
        // Clears the selection before the reference drawing, so only the edited content is
        // compared.
        view.deselect();
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));

        String path = save();
        // The saved image may differ in size from the view, so it is scaled to the view's size
        // without filtering; each sample is then taken from a single source pixel.
        Bitmap saved = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), shot.getWidth(), shot.getHeight(), false);
        int compared = 0;
        // A 16-pixel grid starting 8 pixels in; the extra reads 6 pixels away diagonally always
        // stay inside the bitmap.
        for (int x = 8; x < shot.getWidth() - 8; x += 16) {
            for (int y = 8; y < shot.getHeight() - 8; y += 16) {
                int c = shot.getPixel(x, y);
                // Only inside areas of one colour, away from the JPEG's soft edges
                if (c == shot.getPixel(x - 6, y - 6) && c == shot.getPixel(x + 6, y + 6)
                        && c == shot.getPixel(x - 6, y + 6) && c == shot.getPixel(x + 6, y - 6)) {
                    assertClose(c, saved.getPixel(x, y));
                    compared++;
                }
            }
        }
        // At least 101 flat samples must match, so a save that is mostly blank or shows the wrong
        // region fails even when a few pixels agree.
        assertTrue(compared > 100);
        // The saved file must carry a Make tag in its EXIF data.
        assertEquals("imaging.example", new ExifInterface(path).getAttribute("Make"));
        assertTrue(path.startsWith(PhotoSaver.getSaveDir(activity).getPath()));
    }

    @Test
    public void aSquarePhotoInFitModeSavesSquare() throws Exception {
        // Restarts with a 64x64 blue square in place of the setUp photo.
        controller = startWith(photo("square.png", 64, 64, Color.BLUE));
        activity = controller.get();
        // After the toggle the canvas reports original mode, and a square photo must then save
        // with equal sides.
        activity.findViewById(R.id.fit_toggle_btn).performClick();
        settle(activity);
        assertTrue(activity.getPhotoEditor().canvas.isOriginalMode());
        Bitmap saved = BitmapFactory.decodeFile(save());
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void aRepeatSaveWithoutEditsReusesTheFile() throws Exception {
        String first = save();
        backFromShare();
        // Saving again with no edit in between returns the same path, and the folder still holds
        // exactly one file.
        assertEquals(first, save());
        assertEquals(1, PhotoSaver.getSaveDir(activity).list().length);
        backFromShare();
        // A rotation counts as an edit, so the next save must get a new path.
        activity.getPhotoEditor().rotatePic();
        String rotated = save();
        assertFalse(first.equals(rotated));

        // A photo picked as the background is an edit too
        backFromShare();
        // Byte 3 starts an activity for a result; the test answers it with the file URI of a 40x40
        // blue PNG.
        activity.onItemSelected((byte) 3, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("bg.png", 40, 40, Color.BLUE))));
        settle(activity);
        assertFalse(rotated.equals(save()));
    }

    @Test
    public void aFailingWriteShowsTheErrorDialogWithItsCode() throws Exception {
        // A file where the pictures folder should be
        File dir = PhotoSaver.getSaveDir(activity);
        dir.delete();
        // createNewFile returns true only if nothing was there, which confirms the delete worked.
        assertTrue(dir.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The save completes asynchronously, so the test waits for the dialog to appear.
        TestMedia.await(() -> {
            return ShadowDialog.getLatestDialog() != null;
        });
        // No share screen may start after a failed write.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.folder_cannot_write),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // The progress overlay must be hidden again after the failure.
        assertFalse(View.VISIBLE == activity.findViewById(R.id.progress_layout).getVisibility());

        // onSaveFailed must format save_error with the given code, here 888.
        activity.onSaveFailed(888);
        assertEquals(activity.getString(R.string.save_error, 888), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void theRatePromptComesOnlyOnTheListedCounts() throws Exception {
        // Each round calls prepareEdit, saves and returns from the share screen, and only then
        // checks for a prompt.
        for (int count = 1; count <= 7; count++) {
            Dialog before = ShadowDialog.getLatestDialog();
            activity.prepareEdit();
            save();
            backFromShare();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean listed = AppConstants.RATE_SAVE_COUNTS.contains(count);
            // A prompt counts only if it is a new dialog that is showing; comparing with the
            // dialog from before the save keeps an earlier prompt from counting twice.
            assertEquals("save " + count, listed, dialog != before && dialog.isShowing());
            // On save 2, if it is listed, the negative button is clicked; on every other listed
            // save, the positive one.
            if (listed) {
                assertEquals(activity.getString(R.string.rate_message), message(dialog));
                // Rating at the second prompt ends the count
                ((android.support.v7.app.AlertDialog) dialog).getButton(count == 2 ? Dialog.BUTTON_NEGATIVE
                        : Dialog.BUTTON_POSITIVE).performClick();
            }
        }
        // After seven saves the stored saveCount must be 6.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("saveCount", 0));
    }

    private File photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single flat colour with no noise; the photo reaches the editor as a shared URI.
        bitmap.eraseColor(color);
        File photo = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    // Saves through the menu; the path the share screen is started with
    private String save() {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so repeated polls walk past
        // unrelated screens until the ShareActivity one arrives.
        TestMedia.await(() -> {
            // Skips other screens, such as the store page of the rate prompt
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null
                    && ShareActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        // The share screen receives the saved file through the "path" extra, which must name an
        // existing file.
        String path = started[0].getStringExtra("path");
        assertNotNull(path);
        assertTrue(new File(path).isFile());
        return path;
    }

    private void backFromShare() {
        // The pause before the result and the resume after it mirror a return from another screen;
        // the idle then runs what the activity posts on resuming.
        controller.pause();
        shadowOf(activity).receiveResult(new Intent(activity, ShareActivity.class), Activity.RESULT_CANCELED, null);
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    // The photo shared with the editor, drawn
    static ActivityController<PhotoActivity> startWith(File photo) {
        TestMedia.grantStoragePermissions();
        // Installs with no files, so only the shared photo is involved.
        TestMedia.install();
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))).setup();
        settle(controller.get());
        return controller;
    }

    // Until the photo is drawn and the progress overlay is gone
    static void settle(final PhotoActivity activity) {
        TestMedia.await(() -> {
            // Only the first photo is checked, which is enough for the single shared photo these
            // tests use.
            return !activity.getPhotoEditor().canvas.getPicItems().isEmpty()
                    && activity.getPhotoEditor().canvas.getPicItems().get(0).bitmap != null
                    && activity.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE;
        });
    }

    private static String message(Dialog dialog) {
        // Reads the body from the platform's android.R.id.message view, unlike the error dialog's
        // own dialog_message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertClose(int expected, int actual) {
        // The largest channel difference, with alpha ignored. For expected 0xffff0000 and actual
        // 0xfff00a05 the differences are 15, 10 and 5, so the maximum of 15 is under 24 and
        // passes.
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)), Math.max(
                Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), d < 24);
    }

}
