// Stand-in for the ads library's NativeAppInstallAd, not the real library.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/**
 * An app-install native ad. None is ever delivered here.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    /** Receives a loaded app-install ad. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The images. */
    public abstract List<NativeAd.Image> getImages();

    /** The body text. */
    public abstract CharSequence getBody();

    /** The app icon. */
    public abstract NativeAd.Image getIcon();

    /** The call-to-action text. */
    public abstract CharSequence getCallToAction();

    /** The star rating, or null. */
    public abstract Double getStarRating();

    /** The store name, or null. */
    public abstract CharSequence getStore();

    /** The price, or null. */
    public abstract CharSequence getPrice();

    /** The ad's video controller. */
    public abstract VideoController getVideoController();
}
