/*
 * A text view that keeps a checked flag and swaps its background drawable and text color to match,
 * taking tint colors for text and compound drawables from the TabTextView attribute set.
 * Construction applies those attributes first and then forces the unchecked look, so setChecked
 * settles the text color.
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

public class CheckTextView extends AppCompatTextView {

    private boolean mChecked;

    public CheckTextView(Context context) {
        this(context, null);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are applied in the order the TypedArray lists them, so with both tbTinColor
        // and tbTextColor present the later one decides the text color; the array is recycled
        // after the loop.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabTextView, defStyleAttr, 0);
        if (a != null) {
            int mTintColor = 0;
            int textColor = 0;
            int drawableColor = 0;
            int n = a.getIndexCount();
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
        // Runs after the attribute loop and sets color_444444 as text color, replacing any text
        // color the attributes gave.
        setChecked(false);
    }

    /**
     * Set the color of the text and of the compound Drawables
     */
    public void setTintColor(int color) {
        setTextColor(color);
        setDrawableColor(color);
    }

    /**
     * Tints each of the four compound drawables (left, top, right, bottom) with SRC_IN, which
     * keeps each drawable's shape and alpha but fills it with the color; null slots are skipped,
     * and drawables added later stay untinted until this runs again.
     */
    public void setDrawableColor(int color) {
        Drawable[] drawables = getCompoundDrawables();
        final int size = drawables.length;
        for (int i = 0; i < size; i++) {
            if (drawables[i] != null) {
                drawables[i].setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public void setDrawableBackGround(int drawableId) {
        setBackground(getResources().getDrawable(drawableId));
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Checked means custom_checked with white text, unchecked means custom_unchecked with
     * color_444444; passing the current value still reapplies both.
     */
    public void setChecked(boolean checked) {
        this.mChecked = checked;
        if (isChecked()) {
            setDrawableBackGround(R.drawable.custom_checked);
            setTextColor(getResources().getColor(R.color.white));
        } else {
            setDrawableBackGround(R.drawable.custom_unchecked);
            setTextColor(getResources().getColor(R.color.color_444444));
        }
    }

    public void toggle() {
        if (isChecked()) {
            setChecked(false);
        } else {
            setChecked(true);
        }
    }
}
