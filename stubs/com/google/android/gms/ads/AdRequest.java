// Stand-in for the ads library's AdRequest, not the real library.
package com.google.android.gms.ads;

/**
 * A request for an ad. No ad service is here, so it carries nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        /** Marks a test device; nothing is sent anywhere. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
