package com.zaltaren;

import android.app.Activity;

/**
 * Collage frame styles from the content server in a grid.
 */
public class ListStyleFrameActivity extends Activity {
}
