// Stand-in for the MoPub SDK's MoPubAdRenderer, the common type of the renderers given to MoPubNative.
package com.mopub.nativeads;

/**
 * Empty, unlike MoPub's rendering interface.
 */
public interface MoPubAdRenderer {
}
