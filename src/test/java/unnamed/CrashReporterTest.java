package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renlara.instafit.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    @Test
    public void reportHoldsClassMessageAndCauseAndFatalCrashGoesToSplash() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 123) {
                    reports.add((String) msg.obj);
                    CrashReporter.handleCrash((String) msg.obj, activity, true);
                }
            }
        };

        CrashReporter.sendErrorMessage(activity, handler,
                new IllegalStateException("save failed", new IOException("disk full")), null);
        shadowOf(Looper.getMainLooper()).idle();

        String report = reports.get(0);
        assertTrue(report, report.startsWith("java.lang.IllegalStateException:save failed\nat unnamed.CrashReporterTest."));
        assertTrue(report, report.contains("Caused by:java.io.IOException:disk full\n"));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
