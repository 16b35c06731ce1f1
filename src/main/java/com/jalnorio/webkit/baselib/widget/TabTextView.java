/*
 * A text view that colors its text and its compound drawables from the tbTinColor, tbTextColor and
 * tbDrawableColor attributes, with setters to change those colors later.
 */
package com.jalnorio.webkit.baselib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jalnorio.webkit.baselib.R;

public class TabTextView extends AppCompatTextView {

    public TabTextView(Context context) {
        this(context, null);
    }

    public TabTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are applied in index order, so a later tbTextColor or tbDrawableColor
        // overrides the part of tbTinColor it covers. Drawables from XML already exist here,
        // because the superclass constructor has set them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabTextView, defStyleAttr, 0);
        if (a != null) {
            int mTintColor = 0;
            int textColor = 0;
            int drawableColor = 0;
            final int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.TabTextView_tbTinColor) {
                    mTintColor = a.getColor(attr, 0);
                    setTintColor(mTintColor);
                } else if (attr == R.styleable.TabTextView_tbTextColor) {
                    textColor = a.getColor(attr, textColor);
                    setTextColor(textColor);
                } else if (attr == R.styleable.TabTextView_tbDrawableColor) {
                    drawableColor = a.getColor(attr, drawableColor);
                    setDrawableColor(drawableColor);
                }
            }
            a.recycle();
        }
    }

    /**
     * Set the color of the text and of the compound Drawables
     */
    public void setTintColor(int color) {
        setTextColor(color);
        setDrawableColor(color);
    }

    /**
     * SRC_IN keeps each drawable's shape and alpha and fills it with the color; null slots among
     * the four (left, top, right, bottom) are skipped, and drawables set after this call stay
     * untinted until it runs again.
     */
    public void setDrawableColor(int color) {
        Drawable[] drawables = getCompoundDrawables();// 获取四周的图片
        final int size = drawables.length;
        for (int i = 0; i < size; i++) {
            if (drawables[i] != null) {// 判断是否为空，若不为空则按着指定的颜色填充，否则不作处理
                drawables[i].setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));// 设置颜色
            }
        }
    }
}
