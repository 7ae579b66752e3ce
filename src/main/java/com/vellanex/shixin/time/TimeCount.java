/*
 * Countdown for a verification-code button. While it runs, the TextView shows the seconds left and
 * cannot be clicked. When it ends, the original text and clickability return.
 */
package com.vellanex.shixin.time;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时
 */
public class TimeCount extends CountDownTimer {
    private TextView view;
    // 倒计时前的文字，结束后恢复
    private CharSequence label;

    public TimeCount(long millisInFuture, long countDownInterval, Context context, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        // Captured at construction, so the view must still show its normal text when this object
        // is created.
        this.label = view.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setClickable(false);
        // Integer division floors the value: 59500 ms left shows 59秒.
        view.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        view.setText(label);
        view.setClickable(true);
    }
}
