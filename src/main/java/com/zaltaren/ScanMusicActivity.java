package com.zaltaren;

import android.app.Activity;

/**
 * Browses the device's folders for music files.
 */
public class ScanMusicActivity extends Activity {
    public static int screenWidth;
}
