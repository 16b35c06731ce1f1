/*
 * Shows a popup window whose content slides down from above when shown and slides back up before
 * it closes. Both show paths call pre_star to run the enter animation and notify the show
 * listener. The overridden dismiss runs pre_disappear instead, and the real PopupWindow dismiss
 * happens through dis only when the exit animation ends. The content is measured once at
 * construction, and that size sets both the slide distance and the right-aligned offsets.
 */
package com.jalnorio.wtyvideoplayerkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class AnimationWindow extends PopupWindow {
    /**
     * Read only when an animation is first created, so setDurationTime must be called before the
     * first show or dismiss to take effect.
     */
    private int DURATION_TIME = 200;
    private OnWindowDisListener dislistener;
    private OnWindowShowListener showlistener;

    private Context context;
    private View contentView;
    private Animation enter_anima, out_anima;
    private int width_sreen;

    public AnimationWindow(View contentView, Context context) {
        super(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentView = contentView;
        this.context = context;
        init();
    }

    private void init() {
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Spec 0 is UNSPECIFIED, which gives the content's natural size, so getMeasuredWidth and
        // getMeasuredHeight can be read later without waiting for a layout pass.
        contentView.measure(0, 0);
        contentView.setLayoutParams(rp);
        // A fully transparent background together with setOutsideTouchable(true) lets an outside
        // touch close the window through the overridden dismiss, so that close is still animated.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        setOutsideTouchable(true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width_sreen = dm.widthPixels;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        pre_star();

    }

    public void showAsRightDown(View anchor) {

        // Pushes the window toward the right edge: on a 1080 px wide screen with a content width
        // of 400 px, xoff is 1080 - 400 - 35 = 645.
        showAsDropDown(anchor, width_sreen - contentView.getMeasuredWidth() - 35, 0);
    }

    public void showAsRightDefDown(View ahchor) {
        showAsDropDown(ahchor, width_sreen - 580, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        pre_star();
    }

    private void pre_star() {
        if (enter_anima == null) {
            // Starts one full content height above its place and slides to 0. It is created once
            // and then reused unless setEnter_anima replaces it.
            enter_anima = new TranslateAnimation(0, 0, -contentView.getMeasuredHeight(), 0);
            enter_anima.setDuration(DURATION_TIME);
        }
        contentView.startAnimation(enter_anima);
        if (showlistener != null) {
            showlistener.onShow();
        }

    }

    public void pre_disappear() {
        if (out_anima == null) {
            out_anima = new TranslateAnimation(0, 0, 0, -contentView.getMeasuredHeight());
            out_anima.setDuration(DURATION_TIME);
        }
        // The listener is set again on every call, including on an animation given through
        // setOut_anima, so the window closes when the exit animation ends.
        out_anima.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dis();
            }
        });
        contentView.startAnimation(out_anima);
        // Fires as the exit animation starts, before the window is actually gone.
        if (dislistener != null) {
            dislistener.onDis();
        }
    }

    public void dis() {
        super.dismiss();
    }

    public void dismiss() {
        pre_disappear();
    }

    public AnimationWindow setDurationTime(int dismiss_time) {
        DURATION_TIME = dismiss_time;
        return this;
    }

    public void SetOnWindowDisListener(OnWindowDisListener listener) {
        dislistener = listener;
    }

    public void SetOnWindowShowListener(OnWindowShowListener listener) {
        showlistener = listener;
    }

    public void setEnter_anima(Animation animation) {
        enter_anima = animation;
    }

    public void setOut_anima(Animation animation) {
        this.out_anima = animation;
    }

    public interface OnWindowShowListener {
        void onShow();
    }

    public interface OnWindowDisListener {
        void onDis();
    }
}
