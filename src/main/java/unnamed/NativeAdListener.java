/*
 * Callbacks a native ad source uses to report a view, a failure or a click.
 */
package unnamed;

import android.view.View;

import com.mopub.nativeads.NativeErrorCode;

public interface NativeAdListener {
    void onAdLoaded(View ad);
    void onAdFailed(NativeErrorCode errorCode);
    void onAdClicked();
}
