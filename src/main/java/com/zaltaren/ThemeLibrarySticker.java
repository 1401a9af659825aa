package com.zaltaren;

import android.app.Activity;

/**
 * Sticker library: the sticker groups on the content server, downloaded on a tap.
 */
public class ThemeLibrarySticker extends Activity {
}
