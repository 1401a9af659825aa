/*
 * Draws a circular progress indicator in the largest square centred in the view: a full ring, an
 * arc for the stored percent, and the whole percent as text. setProgress clamps the value and asks
 * for a redraw, and onDraw works out stroke, text size and bounds from the current size on each
 * pass.
 */
package com.zaltaren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Download progress: a grey ring, an arc over it from the top for the percent done, and the
 * percent as text in the middle.
 */
public class ProgressView extends View {
    /**
     * Kept within 0 to 100 by setProgress and read by onDraw.
     */
    private float progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#dddddd"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#1cf2cc"));
        textPaint.setColor(Color.parseColor("#4d4d4d"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the percent done (0 to 100) and redraws.
     */
    public void setProgress(float percent) {
        progress = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 4f);
        // Inset by half the stroke so the stroke, which straddles the oval's edge, stays in the
        // square; a 200x100 view gives size 100, stroke 10 and bounds 55,5 to 145,95.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(bounds, ringPaint);
        // -90 degrees is the top; 25 percent sweeps 90 degrees clockwise.
        canvas.drawArc(bounds, -90f, progress * 360f / 100f, false, arcPaint);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text is centred.
        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The cast truncates, so 99.9 shows as 99%.
        canvas.drawText((int) progress + "%", bounds.centerX(), textY, textPaint);
    }
}
