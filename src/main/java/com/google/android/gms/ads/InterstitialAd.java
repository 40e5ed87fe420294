/*
 * A facade that forwards every call to an aqs instance built from the context. The listener setter
 * routes the listener to aqs once as an AdListener and, when it is one, again as an anw.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.anw;
import com.google.android.gms.internal.ads.aqs;

import unnamed.AdEventListener;
import unnamed.AdMetadataListener;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class InterstitialAd {
    private final aqs impl;

    public InterstitialAd(Context context) {
        // The context null check runs only after aqs has already been constructed with the
        // context.
        impl = new aqs(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public final void setAdListener(AdListener adListener) {
        impl.a(adListener);
        // A non-null listener that is not an anw leaves the anw slot as it was; only a null
        // listener clears both slots.
        if (adListener != null && (adListener instanceof anw)) {
            impl.a((anw) adListener);
        } else if (adListener == null) {
            impl.a((anw) null);
        }
    }

    public final void loadAd(AdRequest adRequest) {
        // The request is converted through adRequest.a() first, so a null request throws
        // NullPointerException.
        impl.a(adRequest.a());
    }

    public final void setAdUnitId(String adUnitId) {
        impl.a(adUnitId);
    }

    public final void setAdMetadataListener(AdMetadataListener adMetadataListener) {
        impl.a(adMetadataListener);
    }

    public final void a(AdEventListener adEventListener) {
        impl.a(adEventListener);
    }

    // the argument is ignored, true is always passed on
    public final void a(boolean value) {
        impl.a(true);
    }

    public final boolean isLoaded() {
        return impl.a();
    }

    public final void show() {
        impl.c();
    }

    public final void b(boolean _boolean) {
        impl.b(_boolean);
    }

    public final Bundle c() {
        return impl.b();
    }

}
