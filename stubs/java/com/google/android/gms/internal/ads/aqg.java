// Stand-in for the Google Mobile Ads SDK's internal video controller interface behind the copied VideoController.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

public interface aqg {
    void a(ari callbacks) throws RemoteException;
}
