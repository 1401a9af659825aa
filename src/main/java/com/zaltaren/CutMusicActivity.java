package com.zaltaren;

import android.app.Activity;

/**
 * Cuts a part of an audio file into the music folder.
 */
public class CutMusicActivity extends Activity {
}
