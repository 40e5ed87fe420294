// Stand-in for the Google Mobile Ads SDK's internal settings type (MobileAds.a holds one).
package com.google.android.gms.internal.ads;

public final class aqv {
}
