/*
 * Wraps one native ad load for NativeAdManager and remembers the container the ad should appear
 * in. load starts a NativeAdAdapter for the portrait card layouts. When the ad arrives, the slot
 * records its load time, tells its listener, then renders into the container if one is set. show
 * may be called before or after the load finishes, and each render asks the listener for a
 * refresh. NativeAdManager reads loading and loadedTime directly.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeErrorCode;
import com.noel.mobie.winkedt.R;

import java.util.Map;
import java.util.TreeMap;

public class NativeAdSlot {
    private NativeAdAdapter adLoader;
    private String unitId;
    private ViewGroup container;
    /**
     * True from the start of load until the adapter reports success or failure.
     */
    boolean loading;
    /**
     * Milliseconds since the epoch of the last successful load; 0 before any load and after a
     * failure.
     */
    long loadedTime;
    private NativeAdSlotListener listener;

    NativeAdSlot(String unitId, NativeAdSlotListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    interface NativeAdSlotListener {

        void onLoaded(NativeAdSlot slot);

        void onFailed(NativeAdSlot slot);

        void onRefreshNeeded(NativeAdSlot slot);
    }

    void load(Context context, ViewGroup container) {
        this.container = container;
        adLoader = new NativeAdAdapter(context, unitId, true, R.layout.ad_native_card, R.layout.ad_native_card_fan);

        Map<String, Boolean> result = new TreeMap<>();

        result.put("rmqMX6", true);

        adLoader.setListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(View ad) {
                // The listener is told before render, so NativeAdManager has already made this
                // slot its cache when render asks for a refresh.
                loading = false;
                loadedTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onLoaded(NativeAdSlot.this);
                }
                render();
            }

            @Override
            public void onAdFailed(NativeErrorCode errorCode) {
                loading = false;
                loadedTime = 0;
                if (listener != null) {
                    listener.onFailed(NativeAdSlot.this);
                }
            }

            @Override
            public void onAdClicked() {

            }
        });
        // An exception thrown by load is ignored and leaves loading true.
        try {
            loading = true;
            adLoader.load();
        } catch (Exception ignored) {
        }
    }

    public void show(ViewGroup container) {
        this.container = container;
        // While loading, only the container is stored, and onAdLoaded renders into it later. A
        // slot that failed or never loaded shows nothing.
        if (loading || loadedTime <= 0) {
            return;
        }
        render();
    }

    public boolean hasContainer() {
        return container != null;
    }

    void detach() {
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
    }

    void release() {
        if (adLoader != null) {
            adLoader.release();
        }
        adLoader = null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Skips when there is no container, the slot was released, or no view has arrived yet.
     */
    private void render() {
        if (container == null || adLoader == null || adLoader.getAdView() == null) {
            return;
        }
        container.removeAllViews();
        addViewToGroup(container, adLoader.getAdView(), adLoader.getLayoutParams());
        if (listener != null) {
            listener.onRefreshNeeded(this);
        }
    }

    /**
     * Removes the view from any current parent first, because addView throws if the child already
     * has one. It then makes the container visible.
     */
    private static void addViewToGroup(ViewGroup container, View view, ViewGroup.LayoutParams layoutParams) {
        if (container == null || view == null) {
            return;
        }
        if (view.getParent() instanceof  ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (layoutParams == null) {
            container.addView(view);
        } else {
            container.addView(view, layoutParams);
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

}
