// Stand-in for the MoPub adapter's renderer of AdMob native ads; the stand-in MoPubNative renders nothing.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
    /**
     * The binder is ignored here.
     */
    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
    }
}
