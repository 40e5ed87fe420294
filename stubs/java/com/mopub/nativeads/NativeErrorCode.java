// Stand-in for the MoPub SDK's NativeErrorCode: the stand-in MoPubNative reports NETWORK_NO_FILL.
package com.mopub.nativeads;

/**
 * Holds only two of MoPub's native error codes.
 */
public enum NativeErrorCode {
    UNSPECIFIED,
    NETWORK_NO_FILL
}
