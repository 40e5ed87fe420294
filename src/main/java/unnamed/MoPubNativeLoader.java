/*
 * Requests one MoPub native ad and wraps the rendered view in a FrameLayout that it hands to a
 * NativeAdListener. The constructor reads layout, size, count, orientation and unit overrides from
 * an extras map, under the keys NativeAdRequest.createLoader writes. loadAd then builds view
 * binders, registers the static, Google and Facebook renderers and makes the request. MoPub calls
 * back onNativeLoad or onNativeFail, and after a load this object also receives the ad's click
 * events. destroy detaches the wrapper and destroys both the ad and the request object.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.util.Views;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FacebookAdRenderer.FacebookViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.RequestParameters.NativeAdAsset;
import com.mopub.nativeads.ViewBinder;
import com.noel.mobie.winkedt.R;

import java.util.EnumSet;
import java.util.Map;

public class MoPubNativeLoader implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {
    private Context context;
    private MoPubNative nativeLoader;
    private NativeAd nativeAd;
    private String unitId = null;
    private ViewGroup adContainer;
    /**
     * Field initialisers run in declaration order, so fanLayoutId starts as this default card
     * layout unless the extras replace it.
     */
    public int layoutId = R.layout.ad_native_card;
    public int fanLayoutId = layoutId;
    public int adCount = -1;
    private int width = -1;
    private int height = -1;
    private boolean portrait = false;
    private Map<String, Object> extras;
    private NativeAdListener listener;

    public MoPubNativeLoader(Context context, String unitId, Map<String, Object> extras, NativeAdListener listener) {
        this.unitId = unitId;
        this.context = context;
        this.listener = listener;
        // Default height of the ad row. An extras entry for height overrides it, and
        // NativeAdRequest passes WRAP_CONTENT (-2), so ads built that way wrap their content
        // instead.
        height = DensityUtil.dpToPx(context, 50.0F);
        this.extras = extras;
        applyExtras(extras);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onImpression(View view) {

    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // Registering this object routes the ad's clicks to onClick and on to the listener.
        nativeAd.setMoPubNativeEventListener(this);

        this.nativeAd = nativeAd;
        View adView = createView();
        if (listener != null) {
            if (adView != null) {
                // The listener receives the FrameLayout wrapper, not the inner ad view.
                listener.onAdLoaded(adContainer);
            } else {
                // A rendering failure in createView is reported the same way as a network failure,
                // with UNSPECIFIED.
                listener.onAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
    }


    public void loadAd(String unitId) {
        nativeLoader = new MoPubNative(context, unitId, this);
        ViewBinder viewBinder;
        EnumSet<NativeAdAsset> desiredAssets;
        // Only the portrait variant asks for a main image and binds the cover view. The other
        // variant requests title, text, icon and call-to-action only.
        if (portrait) {
            desiredAssets = EnumSet.of(NativeAdAsset.TITLE, NativeAdAsset.TEXT, NativeAdAsset.MAIN_IMAGE, NativeAdAsset.ICON_IMAGE, NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(layoutId)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .mainImageId(R.id.admob_native_cover)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        } else {
            desiredAssets = EnumSet.of(NativeAdAsset.TITLE, NativeAdAsset.TEXT,
                    NativeAdAsset.ICON_IMAGE, NativeAdAsset.CALL_TO_ACTION_TEXT);
            viewBinder = new ViewBinder.Builder(layoutId)
                    .titleId(R.id.admob_native_title)
                    .textId(R.id.admob_native_desc)
                    .callToActionId(R.id.admob_native_btn)
                    .iconImageId(R.id.admob_native_icon)
                    .privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon)
                    .build();
        }

        // Facebook ads get their own binder built on fanLayoutId. It has a media view and an
        // ad-choices slot in place of the main image and privacy icon.
        FacebookViewBinder fanViewBinder = new FacebookViewBinder.Builder(fanLayoutId)
                .titleId(R.id.admob_native_title)
                .textId(R.id.admob_native_desc)
                .callToActionId(R.id.admob_native_btn)
                .mediaViewId(R.id.fan_media_view)
                .adIconViewId(R.id.admob_native_icon)
                .adChoicesRelativeLayoutId(R.id.admob_native_mopub_privacy_icon)
                .build();

        // The static and Google renderers share one binder, so both use layoutId and the same view
        // ids.
        MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        nativeLoader.registerAdRenderer(staticNativeAdRenderer);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        nativeLoader.registerAdRenderer(googlePlayServicesAdRenderer);

        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(fanViewBinder);
        nativeLoader.registerAdRenderer(facebookAdRenderer);

        // The whole extras map goes to the MoPub request, including keys this class does not read,
        // such as orientation_preference.
        nativeLoader.setLocalExtras(extras);
        RequestParameters parameters = new RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build();
        nativeLoader.makeRequest(parameters);
    }

    /**
     * Each value is cast to its field's type. An entry of the wrong type throws
     * ClassCastException, and an entry holding null for an int or boolean key throws
     * NullPointerException when unboxed.
     */
    private void applyExtras(Map<String, Object> extras) {
        if (extras == null) {
            return;
        }
        if (extras.containsKey("23yElm")) {
            layoutId = (int) extras.get("23yElm");
        }
        if (extras.containsKey("g7LS8S")) {
            fanLayoutId = (int) extras.get("g7LS8S");
        }
        if (extras.containsKey("7maPDF")) {
            width = (int) extras.get("7maPDF");
        }
        if (extras.containsKey("qn8zyf")) {
            height = (int) extras.get("qn8zyf");
        }
        if (extras.containsKey("tfqIYl")) {
            adCount = (int) extras.get("tfqIYl");
        }
        if (extras.containsKey("DIian9")) {
            portrait = (boolean) extras.get("DIian9");
        }
        if (extras.containsKey("HwuHHa")) {
            unitId = (String) extras.get("HwuHHa");
        }
    }

    private View createView() {
        try {
            adContainer = new FrameLayout(context);
            View mopubView = nativeAd.createAdView(context, null);
            // Width always matches the parent; only the height comes from the height field.
            adContainer.addView(mopubView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // prepare and renderAdView both act on the view just added to the wrapper, in that
            // order.
            nativeAd.prepare(mopubView);
            nativeAd.renderAdView(mopubView);
            return adContainer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void destroy() {
        Views.removeFromParent(adContainer);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (nativeLoader != null) {
            nativeLoader.destroy();
        }
    }
}
