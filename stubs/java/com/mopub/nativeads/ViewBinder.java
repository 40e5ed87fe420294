// Stand-in for the MoPub SDK's ViewBinder (which view ids a native ad fills); the stand-in MoPubNative
// never has an ad to bind.
package com.mopub.nativeads;

public class ViewBinder {
    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        /**
         * Every id passed to this builder is dropped, unlike MoPub's, which keeps them for
         * binding.
         */
        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
