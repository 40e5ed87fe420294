/*
 * Shows a banner in a caller's container, reusing the held banner when its ad unit matches and
 * otherwise loading a new one. While a request is pending, the container first gets a self ad from
 * SelfAdView if one is ready. Once MoPub reports a load, the banner is stored in BannerHolder and
 * attached to whatever container was registered last. All callbacks of this instance share the
 * listener field, so a later show or clearListener changes who hears clicks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class BannerManager {
    private MoPubView banner;
    private BannerListener listener;

    public BannerManager() {
    }

    public synchronized void show(final Activity context, String unitId, final ViewGroup container, BannerListener listener) {
        if (container == null) {
            return;
        }
        // Recorded even when the held banner is reused, so a load finishing later lands in the
        // newest container.
        BannerHolder.getInstance().setContainer(container);
        this.listener = listener;

        if (BannerHolder.getInstance().hasBanner()) {
            MoPubView heldBanner = BannerHolder.getInstance().getBanner();
            if(TextUtils.equals(unitId, heldBanner.getAdUnitId())) {
                BannerHolder.getInstance().attachBanner(context, container, listener);
            } else {
                // A held banner for a different ad unit is destroyed and dropped, which falls
                // through to the load path below.
                heldBanner.destroy();
                BannerHolder.getInstance().setBanner(null);
            }
        }

        if (!BannerHolder.getInstance().hasBanner()) {
            showCachedBanner();

            // Uses the application context, so the banner view does not keep a reference to the
            // activity.
            loadBanner(context.getApplicationContext(), unitId);
        }

    }

    public void clearListener() {
        listener = null;
    }

    private synchronized void showCachedBanner() {
        SelfAdView selfAdView = new SelfAdView(true);
        ViewGroup container = BannerHolder.getInstance().getContainer();
        if (container != null) {
            View adView = selfAdView.inflate(container);
            if (adView != null) {
                container.removeAllViews();
                container.addView(adView);
            }
        }
    }

    private synchronized void loadBanner(final Context context, String unitId) {
        try {
            // A banner from an earlier show that has not loaded would keep refreshing unseen.
            if (banner != null) {
                banner.destroy();
            }
            banner = new MoPubView(context.getApplicationContext());
            banner.setAdUnitId(unitId);
            banner.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    // The holder's container may differ from the one passed to show if show was
                    // called again in the meantime.
                    BannerHolder.getInstance().setBanner(moPubView);

                    if (BannerHolder.getInstance().hasBanner()) {
                        BannerHolder.getInstance().attachBanner(context, BannerHolder.getInstance().getContainer(), listener);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                    if (listener != null) {
                        listener.onClicked();
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                }
            });

            // With auto-refresh on, this view keeps requesting new ads after the first load.
            banner.setAutorefreshEnabled(true);
            banner.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
