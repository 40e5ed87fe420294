// Stand-in for the MoPub SDK's native ad loader: no ad service is reachable here, so makeRequest always
// reports NETWORK_NO_FILL to the listener and no NativeAd is ever delivered.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MoPubNative {
    private MoPubNativeNetworkListener listener;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * Renderers are ignored here.
     */
    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    /**
     * Unlike MoPub's request, this always posts onNativeFail with NETWORK_NO_FILL, so no NativeAd
     * arrives.
     */
    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
