/*
 * Covers how the editor starts: from the launcher through the splash, without storage permission,
 * after a denial, from single and multiple shares, and when the navigation drawer switches mode or
 * language. Tests write noisy photos with chosen modification times into a temporary folder,
 * register them through TestMedia, and wait with showsPhoto until the canvas holds the expected
 * photos. Later screens are reached by reading the next started intent and building that activity
 * from it. Permission and settings results are delivered by hand, through
 * onRequestPermissionsResult and receiveResult.
 */
package com.renlara.instafit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.noel.mobie.winkedt.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import unnamed.GalleryFragment;
import unnamed.ImageSticker;
import unnamed.LanguageManager;
import unnamed.PhotoItem;
import unnamed.RecentMediaFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A noisy photo of one hue (noise keeps the file above the strip's 10 KB minimum). */
    static File photo(File dir, String name, int color, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // Seeding with the name's hash gives a file the same pixels in every run, while different
        // names get different noise.
        Random random = new Random(name.hashCode());
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                int n = random.nextInt(40);
                // Noise is added and capped at 255: rgb(200,0,0) with n = 30 gives (230,30,30).
                bitmap.setPixel(x, y, Color.rgb(Math.min(255, Color.red(color) + n),
                        Math.min(255, Color.green(color) + n), Math.min(255, Color.blue(color) + n)));
            }
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is set after the write, so the strip's newest-first order follows the given
        // times.
        file.setLastModified(modified);
        return file;
    }

    /** The canvas holds count photos, the last one decoded. */
    static boolean showsPhoto(PhotoActivity activity, int count) {
        java.util.List<ImageSticker> items = activity.getPhotoEditor().canvas.getPicItems();
        // count must be at least 1, since the check reads item count - 1; only that last item
        // needs a decoded bitmap.
        return items.size() == count && items.get(count - 1).bitmap != null;
    }

    @Test
    public void launcherOpensSingleModeWithDevicePhotosAndTheNewestOnTheCanvas() throws Exception {
        // The two times only need to be ordered, with newer later than older.
        final File older = photo(folder.getRoot(), "older.png", Color.rgb(0, 0, 200), 1_600_000_000_000L);
        final File newer = photo(folder.getRoot(), "newer.png", Color.rgb(200, 0, 0), 1_700_000_000_000L);
        TestMedia.install(older, newer);
        TestMedia.grantStoragePermissions();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash finishes itself once it has handed off.
        assertTrue(splash.isFinishing());
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's intent, as a real launch would be.
        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, next).setup().get();
        assertEquals(activity.getString(R.string.single_mode_name), activity.getSupportActionBar().getTitle());
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_single).isChecked());

        final RecentMediaFragment strip = (RecentMediaFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout);
        assertNotNull(strip);
        // Waits until the strip has its path list and the canvas shows one decoded photo.
        TestMedia.await(() -> strip.getPaths() != null && showsPhoto(activity, 1));
        assertArrayEquals(new String[]{newer.getAbsolutePath(), older.getAbsolutePath()}, strip.getPaths());
        RecyclerView list = (RecyclerView) strip.getView().findViewById(R.id.hList);
        // One strip row per installed photo.
        assertEquals(2, list.getAdapter().getItemCount());

        ImageSticker onCanvas = activity.getPhotoEditor().canvas.getPicItems().get(0);
        assertEquals(newer.getAbsolutePath(), ((PhotoItem) onCanvas).path);
        int pixel = onCanvas.bitmap.getPixel(onCanvas.bitmap.getWidth() / 2, onCanvas.bitmap.getHeight() / 2);
        // Red over 150 and blue under 100 tells the red newer photo from the blue older one
        // whatever the noise, which adds at most 39 per channel.
        assertTrue(Color.red(pixel) > 150 && Color.blue(pixel) < 100);
    }

    @Test
    public void withoutPermissionTheSplashWaitsForTheGrant() throws Exception {
        // No grant is given before the start, so the splash overlay stays up.
        TestMedia.install(photo(folder.getRoot(), "a.png", Color.RED, 1_600_000_000_000L));
        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // The overlay is the view that holds splash_img.
        View splash = (View) activity.findViewById(R.id.splash_img).getParent();
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Saving with no photo loaded only shows a tip toast.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.save_no_photo_tips), ShadowToast.getTextOfLatestToast());

        // Half a second of looper time lets the delayed permission request be made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        TestMedia.grantStoragePermissions();
        // A new int array is all zeros, which equals PERMISSION_GRANTED.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        TestMedia.await(() -> showsPhoto(activity, 1));
        // Once the photo loads, the overlay must be gone.
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aDeniedPermissionSendsToTheSettingsAndLoadsOnReturn() throws Exception {
        TestMedia.install(photo(folder.getRoot(), "a.png", Color.RED, 1_600_000_000_000L));
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        final PhotoActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivityForResult(); // the request itself
        int[] denied = new int[request.requestedPermissions.length];
        // PERMISSION_DENIED is set for every requested permission.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // The denial shows a dialog whose positive button leads to the app's details page in
        // Settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Permission is granted while the user is in Settings; the pause, result and resume round
        // trip then lets the activity load the photo.
        TestMedia.grantStoragePermissions();
        controller.pause();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        TestMedia.await(() -> showsPhoto(activity, 1));
    }

    @Test
    public void sharedPhotosOpenInSingleOrCollageMode() throws Exception {
        File a = photo(folder.getRoot(), "a.png", Color.RED, 1_600_000_000_000L);
        File b = photo(folder.getRoot(), "b.png", Color.BLUE, 1_700_000_000_000L);
        TestMedia.install(a, b);
        TestMedia.grantStoragePermissions();

        Intent one = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a));
        final PhotoActivity single = Robolectric.buildActivity(PhotoActivity.class, one).setup().get();
        TestMedia.await(() -> showsPhoto(single, 1));
        // A single shared photo loads as the only canvas item.
        assertEquals(a.getAbsolutePath(), ((PhotoItem) single.getPhotoEditor().canvas.getPicItems().get(0)).path);
        assertTrue(((NavigationView) single.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_single).isChecked());

        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        final PhotoActivity collage = Robolectric.buildActivity(PhotoActivity.class, many).setup().get();
        TestMedia.await(() -> showsPhoto(collage, 2));
        // Two shared URIs put the editor into multi-photo mode, with the collage title and drawer
        // item.
        assertTrue(collage.getPhotoEditor().multiPic);
        assertEquals(collage.getString(R.string.collage), collage.getSupportActionBar().getTitle());
        assertTrue(((NavigationView) collage.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_collage).isChecked());
    }

    @Test
    public void theDrawerSwitchesModesAndAsksBeforeDiscardingEdits() throws Exception {
        TestMedia.install(photo(folder.getRoot(), "a.png", Color.RED, 1_600_000_000_000L));
        TestMedia.grantStoragePermissions();
        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        TestMedia.await(() -> showsPhoto(activity, 1));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // With no edits, switching to collage happens at once, with no dialog, and the bottom
        // panel becomes a GalleryFragment.
        drawer.performIdentifierAction(R.id.nav_collage, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.collage), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_layout) instanceof GalleryFragment);

        // After prepareEdit the next mode switch asks first.
        activity.prepareEdit();
        drawer.performIdentifierAction(R.id.nav_single, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps collage mode and its checked drawer item.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.collage), activity.getSupportActionBar().getTitle());
        assertTrue(drawer.findItem(R.id.nav_collage).isChecked());

        // The positive button goes ahead and switches to single mode.
        drawer.performIdentifierAction(R.id.nav_single, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.single_mode_name), activity.getSupportActionBar().getTitle());

        // The video entry starts VideoActivity and finishes this activity.
        drawer.performIdentifierAction(R.id.nav_video, 0);
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLanguageEntrySavesTheChoiceAndRestarts() throws Exception {
        // No photos are installed; only the drawer is needed.
        TestMedia.grantStoragePermissions();
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_language, 0);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(8); // row 0 is "Auto": row 8 is French
        // The stored value is the row minus one: row 8 stores 7.
        assertEquals(7, LanguageManager.getSavedLanguage(activity));
        // The activity finishes and starts itself again so that the new language applies.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), restart.getComponent().getClassName());
        PhotoActivity restarted = Robolectric.buildActivity(PhotoActivity.class, restart).setup().get();
        // The restarted instance's configuration must use French.
        assertEquals("fr", restarted.getResources().getConfiguration().locale.getLanguage());
    }
}
