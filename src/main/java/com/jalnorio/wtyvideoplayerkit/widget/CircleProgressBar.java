/*
 * Draws a light grey full ring and, over it, a green arc whose sweep is the progress share of 360
 * degrees. The arc starts at the top and runs clockwise, and setProgress triggers the redraw.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress (0-100) drawn as an arc around the mini audio bar's play button.
 */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 3dp stroke converted to pixels through the screen density, used by both paints.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
    }

    public void setProgress(int progress) {
        // Clamped into 0..100, so 150 becomes 100 and -5 becomes 0. invalidate schedules a fresh
        // onDraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so the oval is inset by half a stroke to keep
        // the whole ring inside the view's bounds.
        float half = trackPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 degrees is the top of the ring. A progress of 25 sweeps 90 degrees, ending at the
        // right side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }
}
