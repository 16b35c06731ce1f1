/*
 * Animates a view's layout height with a ValueAnimator, writing each frame's value into its
 * LayoutParams. openAnim grows the view from 0 to the height given at creation. closeAnimate
 * shrinks it to 0 and then hides it. The view passed to each call is the one animated, and each
 * call starts its own animator.
 */
package com.jalnorio.webkit.baselib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class: HiddenAnimUtils</br>
 * Description: 把视图的高度在0和给定高度(px)之间展开/收起
 */
public class HiddenAnimUtils {
    private static final long DEFAULT_DURATION = 300;
    private final View mView;
    private final int mHeight;

    private HiddenAnimUtils(Context context, View view, int height) {
        mView = view;
        mHeight = height;
    }

    public static HiddenAnimUtils newInstance(Context context, View view, int height) {
        return new HiddenAnimUtils(context, view, height);
    }

    public void openAnim(View v) {
        openAnim(v, DEFAULT_DURATION);
    }

    public void openAnim(View v, long duration) {
        // The view is made visible first, so the growing height is drawn from the first frame.
        v.setVisibility(View.VISIBLE);
        animate(v, 0, mHeight, duration, false);
    }

    public void closeAnimate(View v) {
        closeAnimate(v, DEFAULT_DURATION);
    }

    public void closeAnimate(View v, long duration) {
        // A view that is not yet laid out reports height 0, so the stored height is used as the
        // start; otherwise the view shrinks from its current height.
        animate(v, v.getHeight() > 0 ? v.getHeight() : mHeight, 0, duration, true);
    }

    private void animate(final View v, int from, final int to, long duration, final boolean hide) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(v, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the end height, and GONE when
                // closing, are applied however the animation stops.
                setHeight(v, to);
                if (hide) {
                    v.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    private static void setHeight(View v, int height) {
        // Views without layout params, i.e. not yet added to a parent, are left unchanged.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }
}
