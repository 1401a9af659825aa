// Stand-in for the ads library's NativeAdOptions, not the real library.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Options for native ad requests. No ad comes, so it carries nothing.
 */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    /** Builds NativeAdOptions. */
    public static final class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        /** Builds the options. */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
