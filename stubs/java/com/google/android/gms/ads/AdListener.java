// Stand-in for the Google Mobile Ads SDK's AdListener: the stand-in SDK never loads an ad, so it calls nothing here.
package com.google.android.gms.ads;

/**
 * Has no callbacks, unlike the SDK's AdListener.
 */
public abstract class AdListener {
}
