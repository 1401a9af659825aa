// Stand-in for an image cropping library's CropImageView, not the real library.
package com.theartofdev.edmodo.cropper;

/**
 * Holds the crop grid setting; the plain crop screen has no view of its own.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop grid shows. */
    public enum Guidelines {
        /**
         * Only ON here; the library's enum also has OFF and ON_TOUCH.
         */
        ON
    }
}
