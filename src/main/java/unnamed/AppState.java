/*
 * A single static flag, shared by every class that reads it.
 */
package unnamed;

/**
 * True while an activity of the app is in the foreground (kept by BaseActivity).
 */
public class AppState {
    public static boolean resumed;
}
