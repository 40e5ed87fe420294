// Stand-in for the Google Mobile Ads SDK's internal logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class mk {
    public static void b(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
