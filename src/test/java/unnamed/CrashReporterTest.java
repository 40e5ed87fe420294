/*
 * Checks that an uncaught exception on a worker thread becomes a text report posted to the main
 * looper, and that handling the report sends the user to SplashActivity. The test creates
 * PhotoActivity and drains the main looper before the worker throws, then finds the report by
 * walking the queue's private message list by reflection, because the photo strip's messages are
 * queued with it.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

import com.renlara.instafit.PhotoActivity;
import com.renlara.instafit.SplashActivity;
import com.renlara.instafit.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    @Test
    public void aWorkerThreadCrashIsReportedAndSendsTheUserBackToTheSplash() throws Exception {
        TestMedia.grantStoragePermissions();
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("save failed", new IOException("disk full"));
        });
        worker.start();
        // join returns once the thread has died, so its uncaught-exception handling has run before
        // the queue is read.
        worker.join();

        // The report waits in the main queue as message 123, beside the photo strip's messages
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        // Follows the private next links of the pending messages until the one whose what is 123.
        while (message.what != 123) {
            message = ReflectionHelpers.getField(message, "next");
        }
        String report = (String) message.obj;
        // The report joins the class and message with a colon and no space, then lists stack
        // frames beginning with at, one per line.
        assertTrue(report, report.startsWith("java.lang.IllegalStateException:save failed\nat unnamed.CrashReporterTest."));
        // The cause follows on its own line, in the same colon format.
        assertTrue(report, report.contains("Caused by:java.io.IOException:disk full\n"));
        // Running the queue handles the report, which starts SplashActivity and finishes the photo
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
