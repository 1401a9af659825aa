package com.zaltaren;

/**
 * State of one editing session: the source video (sourceVideoPath), the video shown and exported
 * (videoPath), its thumbnail path, the chosen music path (musicPath), the animated theme (folder)
 * and the border. Any of the last three is null when not chosen.
 */
public class ContentItem {
    public String sourceVideoPath;
    public String videoPath;
    public String thumbPath;
    public String musicPath;
    public MediaFolder folder;
    public StickerItem border;

    /**
     * Forgets every path and choice.
     */
    public void clear() {
        sourceVideoPath = null;
        videoPath = null;
        thumbPath = null;
        musicPath = null;
        folder = null;
        border = null;
    }
}
