/*
 * Keeps one loaded MoPub banner and the latest target container in a lazily created singleton. A
 * banner loaded for one screen can then be moved into another container instead of being requested
 * again.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

public class BannerHolder {
    private ViewGroup container;
    private MoPubView banner;

    private static BannerHolder instance = null;

    private BannerHolder() {
    }

    public static synchronized BannerHolder getInstance() {
        if (instance == null) {
            instance = new BannerHolder();
        }
        return instance;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public boolean hasBanner() {
        return banner != null;
    }

    public MoPubView getBanner() {
        return banner;
    }

    public void setBanner(MoPubView banner) {
        this.banner = banner;
    }

    /**
     * Does nothing unless both a banner and a container exist. A view can have only one parent, so
     * the banner's old parent is emptied entirely before the banner is added to the new container.
     * The listener then hears onLoaded.
     */
    public void attachBanner(Context context, ViewGroup container, BannerListener listener) {
        if (banner != null && container != null) {
            ViewGroup parent = (ViewGroup) banner.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            container.removeAllViews();
            container.addView(banner);
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }
}
