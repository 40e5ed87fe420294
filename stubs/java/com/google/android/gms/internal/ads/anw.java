// Stand-in for an internal listener type of the Google Mobile Ads SDK (the copied InterstitialAd tests for it).
package com.google.android.gms.internal.ads;

public interface anw {
}
