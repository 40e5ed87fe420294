/*
 * Runs the app's launch path as a single test and saves a picture of the first real screen. Its
 * inputs and output come from the photos, screenshot and settleMs system properties, each with a
 * default. The splash activity is built first, and the activity it starts is then built from that
 * same intent, because Robolectric does not follow startActivity by itself. settle lets background
 * loading and main-looper messages run for a wall-clock time before the decor view is drawn.
 */
package com.renlara.instafit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does, with Robolectric as the host (README):
 * mvn -B test -Dtest=StartApp -Dphotos=a.jpg,b.jpg -Dscreenshot=screen.png
 * The host's part only: the given files are the device's photos and videos, storage is granted.
 * It launches the launcher activity, follows it to the screen it opens and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        List<File> media = new ArrayList<>();
        // Blank entries are skipped, so "a.jpg, ,b.jpg" gives two files and an empty property
        // gives none.
        for (String path : System.getProperty("photos", "").split(",")) {
            if (!path.trim().isEmpty()) {
                media.add(new File(path.trim()).getAbsoluteFile());
            }
        }
        TestMedia.install(media.toArray(new File[0]));
        TestMedia.grantStoragePermissions();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class name comes from the splash's intent, so the screenshot follows whatever screen
        // the launcher chose.
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The settleMs property overrides the 3000 ms default.
        settle(Long.getLong("settleMs", 3000));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path is resolved against the working directory before writing.
        File out = new File(System.getProperty("screenshot", "screenshot.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(activity.getClass().getSimpleName() + " started; screenshot: " + out);
    }

    /** Lets the app's background work and the main thread's messages run for the given time. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, even for zero milliseconds; the 50 ms sleeps give
        // background threads real time to finish.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // One last idle runs messages posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
