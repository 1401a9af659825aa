package com.zaltaren.adapter;

/**
 * A downloadable frame: its file name (id), its icon (thumbnail) and the four numbers written to
 * the icon's "_tst" sidecar, read back as scaleX:scaleY:posX:posY of the video box.
 */
public class MediaItem {
    public String id;
    public String thumbnail;
    /**
     * All four are zero where the source has none, as for animated themes.
     */
    public float scaleX;
    public float scaleY;
    public float posX;
    public float posY;

    public MediaItem(String id, String thumbnail, float scaleX, float scaleY, float posX, float posY) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.posX = posX;
        this.posY = posY;
    }
}
