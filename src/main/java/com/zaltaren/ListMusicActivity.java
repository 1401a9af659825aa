package com.zaltaren;

import android.app.Activity;

/**
 * Music list: the songs on the content server, downloaded on a tap and returned to the editor.
 */
public class ListMusicActivity extends Activity {
    public static int screenWidth, displayWidth;
}
