// Stand-in for the ads library's AdSize, not the real library.
package com.google.android.gms.ads;

/**
 * A banner size.
 */
public final class AdSize {
    /** The smart banner: full width, height to fit the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
