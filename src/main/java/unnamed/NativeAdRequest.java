/*
 * Builds an extras map from its settings, creates a MoPubNativeLoader that starts requesting at
 * once, and relays the loader's results to one listener. A second load is ignored until release
 * destroys the loader. On a successful load it adjusts the icon view before passing the ad on.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.common.util.Views;
import com.mopub.nativeads.NativeErrorCode;
import com.noel.mobie.winkedt.R;

import java.util.HashMap;
import java.util.Map;

public class NativeAdRequest implements NativeAdListener {
    private View adView;
    private String unitId;
    private NativeAdListener listener;
    private MoPubNativeLoader loader;
    private boolean loaded;

    private final boolean portrait;
    private final int layoutId;
    private final int fanLayoutId;
    private final int adCount;

    public NativeAdRequest(String unitId, boolean portrait, int layoutId, int fanLayoutId, int adCount) {
        this.unitId = unitId;
        this.portrait = portrait;
        this.layoutId = layoutId;
        this.fanLayoutId = fanLayoutId;
        this.adCount = adCount;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        if (loader != null) {
            return;
        }
        try {
            loader = createLoader(context, this);
            loaded = false;
        } catch (Throwable e) {
            // A loader that throws while being built is logged and turned into a failure callback,
            // so the listener hears a failure instead of an exception.
            Analytics.logError(e);
            onAdFailed(NativeErrorCode.UNSPECIFIED);
        }
    }

    public void release(boolean removeView) {
        // With the listener cleared, any later callback from the loader stops here.
        listener = null;
        if (removeView) {
            Views.removeFromParent(adView);
        }
        if (loader != null) {
            loaded = false;
            loader.destroy();
            loader = null;
        }
    }

    private MoPubNativeLoader createLoader(Context context, NativeAdListener listener) {
        Map<String, Object> argsMap = new HashMap<>();
        argsMap.put("tfqIYl", adCount);
        // These keys match the ones MoPubNativeLoader.applyExtras reads: count, width, height,
        // card layout and Facebook layout. WRAP_CONTENT replaces the loader's 50dp default height.
        argsMap.put("7maPDF", ViewGroup.LayoutParams.WRAP_CONTENT);
        argsMap.put("qn8zyf", ViewGroup.LayoutParams.WRAP_CONTENT);
        argsMap.put("23yElm", layoutId);
        argsMap.put("g7LS8S", fanLayoutId);
        // The portrait flag selects the main-image variant in MoPubNativeLoader.loadAd.
        // orientation_preference is only passed along to the MoPub request.
        if (portrait) {
            argsMap.put("orientation_preference", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            argsMap.put("DIian9", true);
        }

        MoPubNativeLoader loader = new MoPubNativeLoader(context, unitId, argsMap, listener);
        loader.loadAd(unitId);
        return loader;
    }

    @Override
    public void onAdLoaded(View ad) {
        loaded = true;
        adView = ad;
        // The icon is hidden when it received neither an image nor a background, and shown again
        // if it had been hidden. A GONE icon takes no space in the layout.
        View iconView = ad.findViewById(R.id.admob_native_icon);
        if (iconView instanceof ImageView) {
            ImageView icon = (ImageView)iconView;
            if (icon.getDrawable() == null && icon.getBackground() == null) {
                icon.setVisibility(View.GONE);
            } else if (icon.getVisibility() == View.GONE) {
                icon.setVisibility(View.VISIBLE);
            }
        }
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdFailed(NativeErrorCode errorCode) {
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
