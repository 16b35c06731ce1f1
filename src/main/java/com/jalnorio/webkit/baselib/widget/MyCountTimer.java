/*
 * A CountDownTimer that turns a TextView into a countdown: each tick disables it, shows the whole
 * seconds left and animates it, and on finish it is re-enabled with the given end text and an
 * optional callback runs. Only the five-argument constructor sets that callback.
 */
package com.jalnorio.webkit.baselib.widget;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.manager.ThreadManager;

public class MyCountTimer extends CountDownTimer {
    public static final int TIME_COUNT = 31000;//倒计时时间
    private countTimerCallback callback;
    private TextView btn;
    private String endStrRid;

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView btn, String endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView btn, String endStrRid, countTimerCallback callback) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
        this.callback = callback;
    }

    public MyCountTimer(TextView btn, String endStrRid) {
        // 31000 ms in 1000 ms ticks, so the shown seconds count down from about 30.
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    @Override
    public void onFinish() {//计时完毕时触发
        btn.setEnabled(true);
        btn.setText(endStrRid);
        btn.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.finish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        btn.setEnabled(false);
        // Whole seconds by integer division, for example 4500 ms shows 4; once 1000 ms or less
        // remain the view is hidden.
        if (millisUntilFinished > 1000) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(millisUntilFinished / 1000 + "");
        } else {
            btn.setVisibility(View.GONE);
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        btn.startAnimation(alphaAnimation);

        ScaleAnimation scale = new ScaleAnimation(0.5f, 2.0f, 0.5f, 2.0f, Animation.RELATIVE_TO_SELF
                , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        btn.startAnimation(scale);
        // About 950 ms after each tick the view is hidden if still disabled, so the number shows
        // briefly once per second; after onFinish it is enabled, so a late task leaves it visible.
        ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
            @Override
            public void run() {
                if (!btn.isEnabled()) {
                    btn.setVisibility(View.GONE);
                }
            }
        }, 950);
    }

    public interface countTimerCallback {
        void finish();
    }
}
