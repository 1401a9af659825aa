// Stand-in for the ads library's AdView, not the real library: it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner that never fills. No ad service is here, so its settings are not kept, loadAd does
 * nothing and its lifecycle calls do nothing.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored; the library throws if set twice.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Asks for an ad; nothing arrives. */
    public void loadAd(AdRequest request) {
    }

    /** Resumes the banner. */
    public void resume() {
    }

    /** Pauses the banner. */
    public void pause() {
    }

    /** Destroys the banner. */
    public void destroy() {
    }
}
