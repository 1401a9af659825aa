// Stand-in for the ads library's NativeAd, not the real library.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A native ad's base. None is ever delivered here.
 */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {

        /** The image. */
        public abstract Drawable getDrawable();
    }
}
