/*
 * Draws a row of horizontal stroke segments along the view's top edge, one for each model in four
 * public lists. Each model's start and end progress is mapped onto the width measured in
 * onMeasure. Callers fill showInfoList, drawRecordList, sfpShowInfoList and sfpDrawRecordList
 * directly, then call update() to redraw, or clearLines() to empty all four and redraw. The stroke
 * width comes from the strokeWidth styled attribute and falls back to 40.
 */
package com.jalnorio.wtyvideoplayerkit.mediaplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.wtyvideoplayerkit.R;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.MediaLineModel;
import com.jalnorio.wtyvideoplayerkit.mediaplayer.model.SFPMediaLineModel;

import java.util.ArrayList;
import java.util.List;

public class AnnProgress extends View {

    private Paint customProgressPaint;
    /**
     * Read only by the fallback size in onMeasure, never by the drawing code.
     */
    private float customRadius = 20;
    /**
     * initView replaces this default from the layout. The value is both the line thickness in
     * onDraw and part of the fallback size in onMeasure.
     */
    private float customStrokeWidth = 40;

    /**
     * Written by onMeasure and read by onDraw. Before the first measure pass it is 0, so every
     * segment would collapse to x = 0.
     */
    int width;
    int height;
    private AnnProgress progressView;
    private float barWidth;

    /**
     * These lists are public and filled by callers, and changes appear only after update(),
     * clearLines() or another invalidation. onDraw walks all four in declaration order with the
     * same paint.
     */
    public List<MediaLineModel> showInfoList = new ArrayList<>();

    public List<MediaLineModel> drawRecordList = new ArrayList<>();


    public List<SFPMediaLineModel> sfpShowInfoList = new ArrayList<>();

    public List<SFPMediaLineModel> sfpDrawRecordList = new ArrayList<>();

    public AnnProgress(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public AnnProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public AnnProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    // 设置定制progressbar的宽度
    public void setBarWidth(float width) {
        barWidth = width;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the given size. AT_MOST and UNSPECIFIED use padding plus twice the radius
        // plus twice the stroke width, e.g. with zero padding and the defaults 40 + 80 = 120 px in
        // each dimension.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = (int) (getPaddingLeft() + this.customRadius * 2 + this.customStrokeWidth * 2 + getPaddingRight());
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = (int) (getPaddingTop() + this.customRadius * 2 + this.customStrokeWidth * 2 + getPaddingBottom());
        }
        setMeasuredDimension(width, height);
    }

    public void update() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        customProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        customProgressPaint.setAntiAlias(true);
        customProgressPaint.setStyle(Paint.Style.STROKE);
        customProgressPaint.setStrokeWidth(customStrokeWidth);
        // Only the "#" prefix and the 7-character length are checked, matching the #RRGGBB form.
        // Any other value falls back to the theme_color resource. Color.parseColor throws
        // IllegalArgumentException if the six characters after "#" are not hex digits.
        if (BaseConstants.THEMECOLOR_STRING.startsWith("#") && BaseConstants.THEMECOLOR_STRING.length() == 7) {
            customProgressPaint.setColor(Color.parseColor(BaseConstants.THEMECOLOR_STRING));
        } else {
            customProgressPaint.setColor(getResources().getColor(R.color.theme_color));
        }

        for (MediaLineModel lineModel : showInfoList) {
            // Progress values are fractions of the width. With width 400, start 0.25 and end 0.5
            // draw from x = 100 to x = 200, and values outside 0..1 land beyond the view's edges.
            float startX = lineModel.getStartProgress() * width;
            float stopX = lineModel.getEndProgress() * width;
            // Every segment uses y = 0, so the stroke is centred on the top edge of the view.
            canvas.drawLine(startX, 0, stopX, 0, customProgressPaint);
        }

        for (MediaLineModel lineModel : drawRecordList) {
            float startX = lineModel.getStartProgress() * width;
            float stopX = lineModel.getEndProgress() * width;
            canvas.drawLine(startX, 0, stopX, 0, customProgressPaint);
        }

        for (SFPMediaLineModel lineModel : sfpShowInfoList) {
            float startX = lineModel.getStartProgress() * width;
            float stopX = lineModel.getEndProgress() * width;
            canvas.drawLine(startX, 0, stopX, 0, customProgressPaint);
        }

        for (SFPMediaLineModel lineModel : sfpDrawRecordList) {
            float startX = lineModel.getStartProgress() * width;
            float stopX = lineModel.getEndProgress() * width;
            canvas.drawLine(startX, 0, stopX, 0, customProgressPaint);
        }
    }


    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // attrs is null for the one-argument constructor, and the default stroke width then
        // survives.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnnProgress,
                defStyle, 0);
        // getDimension returns pixels converted from the attribute's unit. The float default is
        // passed through an int cast, so 40 stays 40.
        this.customStrokeWidth = a.getDimension(R.styleable.AnnProgress_strokeWidth,
                (int) this.customStrokeWidth);
        // After recycle the TypedArray must not be read again, so every attribute is taken before
        // this line.
        a.recycle();

        progressView = (AnnProgress) findViewById(R.id.progress);
    }

    public void clearLines() {
        // With all four lists empty, the next onDraw only configures the paint and draws nothing.
        showInfoList.clear();
        drawRecordList.clear();
        sfpShowInfoList.clear();
        sfpDrawRecordList.clear();
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
