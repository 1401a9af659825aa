package com.zaltaren;

/**
 * This is a plain holder: a label, a count and a position index, all set by the constructor.
 */
public class StickerItem {

    public int index;
    public String label;
    public int count;

    public StickerItem(String label, int count, int index) {
        this.index = index;
        this.label = label;
        this.count = count;
    }
}
