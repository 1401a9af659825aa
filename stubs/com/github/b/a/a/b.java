// Stand-in for a spinner library's progress view (shortened name b), not the real library.
package com.github.b.a.a;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * An indeterminate ProgressBar; callers give it its drawable.
 */
public class b extends ProgressBar {

    public b(Context context) {
        super(context);
    }
}
