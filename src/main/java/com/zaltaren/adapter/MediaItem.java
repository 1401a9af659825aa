package com.zaltaren.adapter;

/**
 * A downloadable frame: its file name (id), its icon (thumbnail) and the four numbers written to
 * the icon's "_tst" sidecar, read back as scaleX:scaleY:posX:posY of the video box.
 */
public class MediaItem {
    public String id;
    public String thumbnail;
    public float metaFirst;
    public float metaSecond;
    public float metaThird;
    public float metaFourth;

    public MediaItem(String id, String thumbnail, float metaFirst, float metaSecond, float metaThird, float metaFourth) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.metaFirst = metaFirst;
        this.metaSecond = metaSecond;
        this.metaThird = metaThird;
        this.metaFourth = metaFourth;
    }
}
