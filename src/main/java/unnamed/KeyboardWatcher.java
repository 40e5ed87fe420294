/*
 * Hooks a global layout listener on the activity's root view and compares the visible window frame
 * with the root height after each layout. The listener remembers the last state, so callbacks fire
 * only on changes. The hook stays on the view tree, holding the listener, until the returned
 * registration's unregister is called.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing and hiding: the keyboard is taken to be up while the visible
 * part of the window is shorter than the content by more than a quarter of the screen.
 */
public class KeyboardWatcher {
    public static KeyboardRegistration register(Activity activity, final KeyboardVisibilityListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so nothing is reported until the keyboard is first seen up.
            private boolean visible;
            private final Rect frame = new Rect();

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(frame);
                int height = root.getHeight();
                // Example: a root 1920 px tall with a visible frame of 1000 px leaves 920 px
                // hidden, more than 480, so the keyboard counts as shown; a small gap stays below
                // the threshold.
                boolean nowVisible = height - frame.height() > height / 4;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onVisibilityChanged(visible);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new KeyboardRegistration() {
            @Override
            public void unregister() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        };
    }
}
