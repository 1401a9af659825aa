package com.zaltaren;

import android.app.Activity;

/**
 * The frames of one collage style in a grid.
 */
public class ListFrameActivity extends Activity {
}
