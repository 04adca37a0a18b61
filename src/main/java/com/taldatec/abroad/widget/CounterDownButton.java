/*
 * Disables itself on start() and counts down once a second, then restores its saved label and
 * enables itself again.
 */
package com.taldatec.abroad.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮: after start() it stays disabled for 60 seconds (the server's resend limit),
 * showing the seconds left.
 */
public class CounterDownButton extends Button {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000L;
    private CharSequence mText;

    public CounterDownButton(Context context) {
        super(context);
    }

    public CounterDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // Saved before the first tick replaces the label with seconds.
        mText = getText();
        setEnabled(false);
        // The timer runs 60000 ms with a tick every 1000 ms.
        new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 45300 ms shows "45s".
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                setText(mText);
                setEnabled(true);
            }
        }.start();
    }
}
