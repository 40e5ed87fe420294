/*
 * Starts PhotoActivity with no ads available and checks that it keeps running, caches no native ad
 * and adds no ad views.
 */
package com.renlara.instafit;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;
import com.noel.mobie.winkedt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.NativeAdManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityAdsTest {
    @Test
    public void editorRunsWithoutAdsAndShowsNone() {
        // setup() takes the activity through create, start and resume.
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // The native ad preloads after 1.5 s and the interstitial loads after 5 s; both find no ad.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertFalse(activity.isFinishing());
        // The manager for this id holds no ad after the wait.
        assertNull(NativeAdManager.getInstance("YOUR_NATIVE_AD_UNIT_ID").getCachedAd());
        assertNoAdView(activity.getWindow().getDecorView());
    }

    /**
     * Walks the whole view tree, failing on an ad banner view or on any view with the native ad
     * title id.
     */
    private static void assertNoAdView(View view) {
        assertFalse(view instanceof MoPubView || view.getId() == R.id.admob_native_title);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNoAdView(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
