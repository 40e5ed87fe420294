/*
 * Keeps a lifecycle-callbacks object and an aqg controller under one lock, and registers the
 * callbacks on the controller, wrapped in ari. Whichever of the two is set second triggers the
 * registration, so the callbacks and the controller may be supplied in either order. A
 * RemoteException from the controller is logged and not rethrown.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.aqg;
import com.google.android.gms.internal.ads.ari;
import com.google.android.gms.internal.ads.cm;
import com.google.android.gms.internal.ads.mk;

import javax.annotation.concurrent.GuardedBy;

@cm
public final class VideoController {
    private final Object mLock = new Object();
    @GuardedBy("mLock")
    private VideoLifecycleCallbacks lifecycleCallbacks;
    @GuardedBy("mLock")
    private aqg controller;

    /**
     * Empty base methods; callers override only the events they need.
     */
    public static class VideoLifecycleCallbacks {
        public void a() {
        }

        public void a(boolean value) {
        }

        public void b() {
        }

        public void c() {
        }

        public void d() {
        }
    }


    public final aqg a() {
        synchronized (mLock) {
            return controller;
        }
    }

    public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks lifecycleCallbacks) {
        // Null callbacks are rejected before the lock is taken.
        Preconditions.checkNotNull(lifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (mLock) {
            this.lifecycleCallbacks = lifecycleCallbacks;
            if (controller == null) {
                // With no controller yet, the callbacks are only stored and are registered later
                // by a(aqg).
                return;
            }
            try {
                controller.a(new ari(lifecycleCallbacks));
            } catch (RemoteException e) {
                mk.b("Unable to call setVideoLifecycleCallbacks on video controller.",  e);
            }
        }
    }

    public final void a(aqg controller) {
        synchronized (mLock) {
            this.controller = controller;
            if (lifecycleCallbacks != null) {
                // The nested call takes mLock again; Java monitors are reentrant, so this does not
                // block.
                setVideoLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

}
