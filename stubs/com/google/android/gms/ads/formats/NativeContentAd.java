// Stand-in for the ads library's NativeContentAd, not the real library.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A content native ad. None is ever delivered here.
 */
public abstract class NativeContentAd extends NativeAd {

    /** Receives a loaded content ad. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The images. */
    public abstract List<NativeAd.Image> getImages();

    /** The body text. */
    public abstract CharSequence getBody();

    /** The logo, or null. */
    public abstract NativeAd.Image getLogo();

    /** The call-to-action text. */
    public abstract CharSequence getCallToAction();

    /** The advertiser. */
    public abstract CharSequence getAdvertiser();
}
