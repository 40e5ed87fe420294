/*
 * Callbacks for a banner that was put on screen or clicked.
 */
package unnamed;

public interface BannerListener {
    void onLoaded();

    void onClicked();
}
