/*
 * All three constructors call init, which sets a black shadow with no offset, so the blur spreads
 * evenly around each glyph like an outline.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 字幕文字: 文字四周带一圈深色描边, 在任意画面上都看得清
 */
public class StrokeTextView extends TextView {

    /**
     * Shadow blur radius in pixels, not scaled by screen density.
     */
    private static final float STROKE_RADIUS = 3f;

    public StrokeTextView(Context context) {
        super(context);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setShadowLayer(STROKE_RADIUS, 0, 0, Color.BLACK);
    }
}
