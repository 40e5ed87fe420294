/*
 * Joins each event's parts with slashes into one debug line.
 */
package unnamed;

import android.util.Log;

/**
 * Stand-in for the app's analytics service: no analytics service exists here, so events and
 * errors are only written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category, String action) {
        Log.d(TAG, category + "/" + action);
    }

    public static void logEvent(String category, String action, String label) {
        Log.d(TAG, category + "/" + action + "/" + label);
    }

    public static void logEvent(String category, String action, boolean flag) {
        Log.d(TAG, category + "/" + action + "/" + flag);
    }

    public static void logError(Throwable error) {
        Log.w(TAG, error);
    }
}
