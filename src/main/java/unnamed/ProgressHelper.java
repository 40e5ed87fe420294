/*
 * Thin wrapper that shows, hides and tags one overlay view, so callers never reach into the view
 * directly.
 */
package unnamed;

import android.view.View;

/**
 * The progress overlay: shown while a photo loads or saves; its tags are the view's.
 */
public class ProgressHelper {
    private final View progressLayout;

    public ProgressHelper(View progressLayout) {
        this.progressLayout = progressLayout;
    }

    public boolean isShowing() {
        return progressLayout.getVisibility() == View.VISIBLE;
    }

    public void show() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * GONE also removes the overlay from layout. isShowing counts only VISIBLE as showing, so
     * INVISIBLE reads as hidden.
     */
    public void hide() {
        progressLayout.setVisibility(View.GONE);
    }

    public void setTag(int key, Object tag) {
        progressLayout.setTag(key, tag);
    }

    public Object getTag(int key) {
        return progressLayout.getTag(key);
    }
}
