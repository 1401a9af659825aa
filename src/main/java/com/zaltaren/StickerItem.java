package com.zaltaren;

/**
 * This is a plain holder: a border file's path, its level and its source type, all set by the
 * constructor.
 */
public class StickerItem {

    public int type;
    public String path;
    public int level;

    public StickerItem(String path, int level, int type) {
        this.type = type;
        this.path = path;
        this.level = level;
    }
}
