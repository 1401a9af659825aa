// Stand-in for the ads library's AdListener, not the real library.
package com.google.android.gms.ads;

/**
 * Ad events; every method does nothing unless overridden.
 */
public abstract class AdListener {

    /** The ad loaded. */
    public void a() {
    }

    /** The ad opened. */
    public void b() {
    }

    /** The ad closed. */
    public void c() {
    }

    /** The user left the app from the ad. */
    public void d() {
    }

    /** No ad came; errorCode 3 means no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
