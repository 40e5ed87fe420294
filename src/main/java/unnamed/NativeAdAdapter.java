/*
 * Adapts a NativeAdRequest for NativeAdSlot. It listens to the request, keeps the last loaded view
 * for later rendering, and forwards load, failure and click events to its own listener. The
 * five-argument constructor asks for a single ad.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.nativeads.NativeErrorCode;

class NativeAdAdapter implements NativeAdListener {
    private Context context;
    private NativeAdRequest request;
    private NativeAdListener listener;
    private View adView = null;

    NativeAdAdapter(Context context, String unitId, boolean portrait, int layoutId, int fanLayoutId, int count) {
        this.context = context;
        request = new NativeAdRequest(unitId, portrait, layoutId, fanLayoutId, count);
        request.setListener(NativeAdAdapter.this);
    }

    NativeAdAdapter(Context context, String unitId, boolean portrait, int layoutId, int fanLayoutId) {
        this(context, unitId, portrait, layoutId, fanLayoutId, 1);
    }

    void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    void load() {
        request.load(context);
    }

    /**
     * Releases the request without taking its view out of the parent and clears the kept view.
     * After this, request is null, so load must not be called again.
     */
    void release() {
        if (request != null) {
            request.release(false);
            request = null;
        }
        adView = null;
    }

    View getAdView() {
        return adView;
    }

    FrameLayout.LayoutParams getLayoutParams() {
        // Returning null makes NativeAdSlot add the view with the container's default layout
        // parameters.
        return null;
    }

    @Override
    public void onAdLoaded(View ad) {
        // A null view is turned into onAdFailed with a null error code, so listeners are not
        // handed a null ad.
        if (ad == null) {
            onAdFailed(null);
            return;
        }
        adView = ad;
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
