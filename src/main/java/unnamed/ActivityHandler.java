/*
 * Carries save progress from a worker thread to PhotoActivity on the main thread, and routes
 * worker-thread crashes there too. Senders post one of the what codes, with arg1, arg2 or obj as
 * documented, and handleMessage unpacks each into the matching activity call once it has checked
 * that the activity still exists and isn't finishing. As an uncaught-exception handler, it turns a
 * crash off the main thread into a CrashReporter message while the activity lives. Every other
 * crash goes to the handler captured at class load, if there is one.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renlara.instafit.PhotoActivity;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of PhotoActivity, held weakly. PhotoSaver sends it these messages from its
 * worker thread; each one is handed to the activity's callback of the same name. It also takes the
 * crashes of the worker threads: CrashReporter posts them back as CRASH.
 */
public class ActivityHandler extends Handler implements Thread.UncaughtExceptionHandler {
    /** arg1: 1 for a save, 0 for a load. */
    public static final int SHOW_SAVING = 1;
    /** arg1: 1 to show, 0 to hide; arg2: the phase. */
    public static final int SAVING_PROGRESS = 2;
    public static final int SAVE_SUCCESS = 3;
    /** arg1: the error code. */
    public static final int SAVE_FAILED = 4;
    public static final int SAVE_DONE = 5;
    /** obj: the saved file's path. */
    public static final int PATH_SAVED = 6;
    /** obj: the crash report (CrashReporter.sendErrorMessage). */
    public static final int CRASH = 123;

    // The handler before (the system's, which ends the app) keeps the main thread's crashes and
    // those after the activity is gone
    private static final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    private final WeakReference<PhotoActivity> activityRef;

    public ActivityHandler(WeakReference<PhotoActivity> activityRef) {
        // Bound to the main looper whatever thread constructs it, so handleMessage always runs on
        // the main thread.
        super(Looper.getMainLooper());
        this.activityRef = activityRef;
    }

    @Override
    public void handleMessage(Message msg) {
        PhotoActivity activity = activityRef.get();
        // A message that arrives after the activity is collected or while it is finishing is
        // dropped, and a what code not listed below falls through the switch with no effect.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case SHOW_SAVING:
                activity.showSaving(msg.arg1 == 1);
                break;
            case SAVING_PROGRESS:
                activity.showSavingProgress(msg.arg1 == 1, msg.arg2);
                break;
            case SAVE_SUCCESS:
                activity.onSaveSuccess();
                break;
            case SAVE_FAILED:
                activity.onSaveFailed(msg.arg1);
                break;
            case SAVE_DONE:
                activity.onSaveDone();
                break;
            case PATH_SAVED:
                activity.notifyPathSaved((String) msg.obj);
                break;
            case CRASH:
                CrashReporter.handleCrash((String) msg.obj, activity, true);
                break;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        PhotoActivity activity = activityRef.get();
        if (thread != getLooper().getThread() && activity != null && !activity.isFinishing()) {
            CrashReporter.sendErrorMessage(activity, this, e, null);
        } else if (systemHandler != null) {
            systemHandler.uncaughtException(thread, e);
        }
    }
}
