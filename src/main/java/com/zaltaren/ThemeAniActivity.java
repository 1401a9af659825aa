package com.zaltaren;

import android.app.Activity;

/**
 * Animated theme store: the animated themes on the content server in a grid, each downloadable.
 */
public class ThemeAniActivity extends Activity {
}
