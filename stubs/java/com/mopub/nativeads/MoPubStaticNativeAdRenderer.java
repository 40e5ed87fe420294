// Stand-in for the MoPub SDK's renderer of MoPub's own native ads; the stand-in MoPubNative renders nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    /**
     * The binder is ignored here.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
