// Stand-in for the MoPub SDK's MoPubErrorCode: the stand-ins report NO_FILL, no ad being available here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL here; MoPub's enum has many codes.
     */
    NO_FILL
}
