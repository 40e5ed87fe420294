// Stand-in for the Google Mobile Ads SDK's internal entry point behind the copied MobileAds: it starts no ad service,
// and its rewarded video object never has an ad.
package com.google.android.gms.internal.ads;

import android.content.Context;

import unnamed.RewardedVideoAd;

public final class aqt {
    private static final aqt instance = new aqt();

    public static aqt a() {
        return instance;
    }

    public final void a(Context context, String appId, aqv settings) {
    }

    public final RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
