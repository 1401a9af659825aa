package com.zaltaren;

import android.app.Activity;

/**
 * Start of the slideshow: the user picks photos, which are rendered into a video for the editor.
 */
public class GalleryActivity extends Activity {
}
