// Stand-in for the Google Mobile Ads SDK's AdRequest; a() hands the request to the stand-in aqs, which loads nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    public final AdRequest a() {
        return this;
    }
}
