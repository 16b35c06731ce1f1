/*
 * Wraps CountDownTimer so that ticks and the finish are forwarded to an optional listener; with no
 * listener set, both are ignored.
 */
package com.zaldevo.imooc.logic.utils;

import android.os.CountDownTimer;

/**
 * 倒计时：每 countDownInterval 毫秒 onTick，到时 onFinish；start() 总是从头开始计时
 */
public class MyCountDownTimer extends CountDownTimer {

	private onDownTimerEventListener listener;

	public interface onDownTimerEventListener {
		void onTick();

		void onFinish();
	}

	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void setListener(onDownTimerEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.onTick();
		}
	}

	@Override
	public void onFinish() {
		if (listener != null) {
			listener.onFinish();
		}
	}
}
