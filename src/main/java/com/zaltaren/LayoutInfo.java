package com.zaltaren;

import android.widget.FrameLayout;

/**
 * Placement of a video or sticker box: the params to apply and the size and margins copied out,
 * so callers can rescale them (e.g. to the 640 px export canvas) without touching the params.
 */
public class LayoutInfo {
    /**
     * The int fields are copies taken at construction. Changing layoutParams later doesn't update
     * them.
     */
    public FrameLayout.LayoutParams layoutParams;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;

    public LayoutInfo(FrameLayout.LayoutParams layoutParams, int width, int height, int leftMargin, int topMargin) {
        this.layoutParams = layoutParams;
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
    }
}
