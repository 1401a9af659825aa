// Stand-in for a spinner library's drawable (shortened name c.o), not the real library.
package com.github.b.a.a.c;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A spinner drawable: a filled grey square in the middle of its bounds.
 */
public class o extends b {

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float half = Math.min(r.width(), r.height()) / 2f;
        canvas.drawRect(r.exactCenterX() - half, r.exactCenterY() - half,
                r.exactCenterX() + half, r.exactCenterY() + half, paint);
    }
}
