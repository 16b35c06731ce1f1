/*
 * Custom-drawn switch that keeps CompoundButton's checked state and click toggling but replaces
 * all visuals with onDraw, so its look follows isChecked on each redraw.
 */
package com.jalnorio.webkit.wtymainframekit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * Switch drawn as a rounded track with a round thumb: green track and thumb at the right when on,
 * grey with the thumb at the left when off. A tap toggles it.
 */
public class MCSwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public MCSwitchButton(Context context) {
        this(context, null);
    }

    public MCSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Removing the default button drawable and background leaves onDraw as the only painting.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        // resolveSize keeps the 50 x 30 dp preference unless the parent's spec is exact or
        // smaller; at density 2 that is 100 x 60 px.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height gives fully round ends. The thumb centre sits r from
        // either end, so on a 100 x 60 view it is at x 30 when off and x 70 when on.
        float r = h / 2;
        paint.setColor(isChecked() ? Color.parseColor("#4CD964") : Color.parseColor("#DDDDDD"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = isChecked() ? w - r : r;
        // Radius r - 2 leaves a 2 px ring of track colour around the thumb.
        canvas.drawCircle(cx, r, r - 2, paint);
    }
}
