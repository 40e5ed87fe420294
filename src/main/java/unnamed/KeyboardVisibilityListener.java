/*
 * Receives KeyboardWatcher reports, called only when the keyboard's visible state flips.
 */
package unnamed;

public interface KeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
