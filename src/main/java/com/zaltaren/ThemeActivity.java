package com.zaltaren;

import android.app.Activity;
import com.zaltaren.adapter.PreviewAdapter;

/**
 * Border store: the borders on the content server in a grid, each downloadable.
 */
public class ThemeActivity extends Activity {
    public static PreviewAdapter themeAdapter;
}
