// Stand-in for the ads library's VideoController, not the real library.
package com.google.android.gms.ads;

/**
 * Controls a native ad's video. No ad has video here, so no callback ever runs.
 */
public final class VideoController {

    /** Video events. */
    public abstract static class VideoLifecycleCallbacks {

        /** The video ended. */
        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Whether the ad has video: never. */
    public boolean hasVideoContent() {
        return false;
    }
}
