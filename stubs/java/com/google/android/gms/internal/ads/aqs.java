// Stand-in for the Google Mobile Ads SDK's internal interstitial behind the copied InterstitialAd: no ad service is
// reachable here, so it loads nothing, is never loaded and shows nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import unnamed.AdEventListener;
import unnamed.AdMetadataListener;

public final class aqs {
    public aqs(Context context) {
    }

    public final void a(AdListener adListener) {
    }

    public final void a(anw listener) {
    }

    public final void a(AdRequest request) {
    }

    public final void a(String adUnitId) {
    }

    public final void a(AdMetadataListener listener) {
    }

    public final void a(AdEventListener listener) {
    }

    public final void a(boolean value) {
    }

    public final boolean a() {
        return false;
    }

    public final void c() {
    }

    public final void b(boolean value) {
    }

    public final Bundle b() {
        return new Bundle();
    }
}
