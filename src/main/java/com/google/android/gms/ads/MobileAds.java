/*
 * Static entry points that forward initialization and rewarded-video requests to the object
 * returned by aqt.a().
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.aqt;
import com.google.android.gms.internal.ads.aqv;

import unnamed.RewardedVideoAd;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MobileAds {


    // Holds an aqv that a() hands to aqt during initialization.
    public static final class a {
        private aqv settings;

        final aqv a() {
            return settings;
        }
    }

    public static void initialize(Context context) {
        a(context, null, null);
    }

    public static void initialize(Context context, String appId) {
        a(context, appId, null);
    }

    @Deprecated
    public static void a(Context context, String appId,
                         a settings) {
        // When no settings holder is passed, null is forwarded in place of its aqv.
        aqt.a().a(context, appId, settings == null ? null : settings.a());
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return aqt.a().a(context);
    }
}
