package com.zaltaren;

/**
 * An animated theme folder (frames d1.png, d2.png, ...) and the number of files it held when the
 * theme was chosen.
 */
public class MediaFolder {
    public String path;
    /**
     * Taken once; files added or removed later don't change it.
     */
    public int frameCount;

    public MediaFolder(String path, int frameCount) {
        this.path = path;
        this.frameCount = frameCount;
    }
}
