package com.zaltaren;

/**
 * State of one editing session: the source video (title), the video shown and exported (url),
 * its thumbnail path, the chosen music path (flag), the animated theme (folder) and the border
 * (detail). Any of the last three is null when not chosen.
 */
public class ContentItem {
    public String title;
    public String url;
    public String thumbPath;
    public String flag;
    public MediaFolder folder;
    public StickerItem detail;

    /**
     * Forgets every path and choice.
     */
    public void clear() {
        title = null;
        url = null;
        thumbPath = null;
        flag = null;
        folder = null;
        detail = null;
    }
}
