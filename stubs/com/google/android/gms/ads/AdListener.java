// Stand-in for the ads library's AdListener, not the real library.
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The ad opened. */
    public void onAdOpened() {
    }

    /** The ad closed. */
    public void onAdClosed() {
    }

    /** The user left the app from the ad. */
    public void onAdLeftApplication() {
    }

    /** No ad came; errorCode 3 means no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
