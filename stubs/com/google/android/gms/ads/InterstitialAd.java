// Stand-in for the ads library's InterstitialAd, not the real library: it never loads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that is never loaded, so callers always take their no-ad path.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored; the library needs it before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** No events come, as no ad loads. */
    public void setAdListener(AdListener adListener) {
    }

    /** Asks for an ad; nothing arrives. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: no ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing, as nothing is loaded. */
    public void show() {
    }
}
