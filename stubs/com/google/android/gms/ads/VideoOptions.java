// Stand-in for the ads library's VideoOptions, not the real library.
package com.google.android.gms.ads;

/**
 * How a native ad's video plays. No ad comes, so it carries nothing.
 */
public final class VideoOptions {

    private VideoOptions() {
    }

    /** Builds VideoOptions. */
    public static final class Builder {

        /** Sets whether the video starts muted. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        /** Builds the options. */
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
