// Stand-in for the Google Mobile Ads SDK's internal wrapper of VideoController.VideoLifecycleCallbacks.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.VideoController;

public final class ari {
    public ari(VideoController.VideoLifecycleCallbacks callbacks) {
    }
}
