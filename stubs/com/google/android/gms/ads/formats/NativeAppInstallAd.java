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
    public abstract CharSequence b();

    /** The images. */
    public abstract List<NativeAd.Image> c();

    /** The body text. */
    public abstract CharSequence d();

    /** The app icon. */
    public abstract NativeAd.Image e();

    /** The call-to-action text. */
    public abstract CharSequence f();

    /** The star rating, or null. */
    public abstract Double g();

    /** The store name, or null. */
    public abstract CharSequence h();

    /** The price, or null. */
    public abstract CharSequence i();

    /** The ad's video controller. */
    public abstract VideoController j();
}
