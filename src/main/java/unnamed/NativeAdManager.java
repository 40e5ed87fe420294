/*
 * Keeps one native slot being loaded and one loaded slot cached for each singleton, with a second
 * singleton used when video is requested. obtainAd hands out the cached slot if it is under 30
 * minutes old; otherwise it joins or starts a load that renders into the given container on
 * arrival. Slots report back through NativeAdSlotListener: a loaded slot becomes the cache and a
 * failed one is dropped. Rendering a slot triggers a forced load so the next ad is ready.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class NativeAdManager implements NativeAdSlot.NativeAdSlotListener {
    private NativeAdSlot current;
    private NativeAdSlot cached;
    private String unitId;
    private Context context;

    private static NativeAdManager instance = null;
    private static NativeAdManager videoInstance = null;

    public static NativeAdManager getInstance(String unitId) {
        return getInstance(unitId, false);
    }

    /**
     * The unitId only matters on the first call for each flag; later calls return the existing
     * instance whatever id they pass.
     */
    public static NativeAdManager getInstance(String unitId, boolean video) {
        if (video) {
            if (videoInstance == null) {
                videoInstance = new NativeAdManager(unitId, video);
            }
            return videoInstance;
        }
        if (instance == null) {
            instance = new NativeAdManager(unitId, video);
        }
        return instance;
    }

    private NativeAdManager(String unitId, boolean video) {
        this.unitId = unitId;
    }

    public void preload(Context context) {
        load(context, false);
    }

    private void load(Context context, boolean immediately) {
        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();

        // A preload is skipped while a fresh cached ad exists, but the forced load from
        // onRefreshNeeded goes ahead anyway. Both still return early while a load is already in
        // flight.
        if (!immediately && getCachedAd() != null) {
            return;
        }

        if (current != null && current.loading) {
            return;
        }

        current = new NativeAdSlot(unitId, this);
        current.load(context, null);
    }

    public NativeAdSlot obtainAd(Context context, ViewGroup vg) {
        this.context = context.getApplicationContext();
        NativeAdSlot ad = getCachedAd();
        if (ad != null ) {
            ad.show(vg);
            return ad;
        } else {
            if (current != null && current.loading) {
                current.show(vg);
                return current;
            }
            current = new NativeAdSlot(unitId, this);
            current.load(context, vg);
            return current;
        }
    }

    public NativeAdSlot getCachedAd() {
        NativeAdSlot slot = cached;
        if (slot != null) {
            // 1000 * 60 * 30 is 1,800,000 ms. A slot loaded 31 minutes ago is released here and
            // null is returned.
            if (System.currentTimeMillis() - slot.loadedTime < 1000 * 60 * 30) {
                return slot;
            } else {
                cached.release();
                cached = null;
            }
        }
        return null;
    }

    public void recycleAd(NativeAdSlot slot) {
        if (slot != null) {
            slot.detach();
            // The cached and current slots are only emptied from their container, because the
            // manager still refers to them.
            if (slot != cached && slot != current) {
                slot.release();
            }
        }
    }

    @Override
    public void onLoaded(NativeAdSlot slot) {
        // An old cached slot still placed in a container is left alive for that view; otherwise it
        // is released before being replaced.
        if (cached != null && !cached.hasContainer()) {
            cached.release();
        }
        cached = slot;
        if (current == slot) {
            current = null;
        }
    }

    @Override
    public void onFailed(NativeAdSlot slot) {
        if (current == slot) {
            current.release();
            current = null;
        }
    }

    @Override
    public void onRefreshNeeded(NativeAdSlot slot) {
        load(context, true);
    }
}
