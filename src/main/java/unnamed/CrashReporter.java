package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renlara.instafit.SplashActivity;

/**
 * Formats a throwable and its cause chain, and sends the user back to the splash screen after a
 * fatal crash.
 */
public class CrashReporter {

    private static boolean redirectPending;

    /**
     * Builds the text from the throwable's class, message and frames and then, recursively, each
     * cause in the chain.
     */
    private static String getStackTraceString(Throwable tr) {
        StringBuffer sb = new StringBuffer();
        sb.append(tr.getClass().getName());
        if (tr.getMessage() != null && !tr.getMessage().equals("")) {
            sb.append(":");
            sb.append(tr.getMessage());
        }
        sb.append("\n");
        // No enclosing trace, so every frame is printed.
        appendStackTrace(sb, tr.getStackTrace(), new StackTraceElement[0]);
        appendCause(sb, tr.getCause(), tr);
        return sb.toString();
    }

    private static void appendCause(StringBuffer sb, final Throwable cause, Throwable enclosing) {
        if (cause != null) {
            sb.append("Caused by:");
            sb.append(cause.getClass().getName());
            String msg = cause.getMessage();
            if ((msg != null) && !(msg.equals(""))) {
                sb.append(":");
                sb.append(msg);
            }
            sb.append("\n");
            //now append stack trace from cause
            appendStackTrace(sb, cause.getStackTrace(), enclosing.getStackTrace());
            appendCause(sb, cause.getCause(), cause);
        }
    }

    /**
     * Prints nothing when enclosingElements is null. Otherwise frames shared with the enclosing trace
     * are counted from the tails and replaced by a "... N more" line.
     */
    private static void appendStackTrace(StringBuffer sb, StackTraceElement[] elements, StackTraceElement[] enclosingElements) {
        if (enclosingElements != null) {
            int s = enclosingElements.length;
            int e = elements.length;
            int count = 0;
            // Walks both arrays backwards in step and stops at the first frame that differs or at
            // the end of the shorter one.
            while (--e >= 0
                    && --s >= 0
            ) {
                if (elements[e].equals(enclosingElements[s])) count++; else break;
            }
            //skip common lines
            for (int i = 0; i < elements.length - count; i++) {
                StackTraceElement element = elements[i];
                sb.append(
                        "at " +
                                element.getClassName() +
                                "." +
                                element.getMethodName() +
                                "(" +
                                element.getFileName() +
                                (element.getLineNumber() > 0 ? ":" + element.getLineNumber() : "") +
                                ")\n"
                );
            }
            if (count > 0) {
                sb.append("\t... ");
                sb.append(Integer.toString(count));
                sb.append(" more\n");
            }
        }
    }

    /**
     * Posts the formatted trace as ActivityHandler.CRASH. Does nothing without a handler.
     */
    public static void sendErrorMessage(Context ctx, Handler handler, Throwable t, String message) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = ActivityHandler.CRASH;
            msg.obj = CrashReporter.getStackTraceString(t);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only a fatal crash in an activity that is not finishing marks a redirect. The flag is
     * static, so it holds until an activity acts on it.
     */
    public static void handleCrash(String report, Activity activity, boolean fatal) {
        if (fatal && !activity.isFinishing()) {
            redirectPending = true;
        }
        startSplashIfPending(activity);
    }

    private static void startSplashIfPending(Activity activity) {
        if (redirectPending) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
            // Cleared after starting so the next call does not redirect again.
            redirectPending = false;
        }
    }
}
