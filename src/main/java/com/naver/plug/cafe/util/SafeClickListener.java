package com.naver.plug.cafe.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that takes one click and drops the repeats that follow within half a second
 * (a double tap would otherwise open a screen twice).
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long REPEAT_INTERVAL_MS = 500;
    /**
     * Starting 500 ms in the past lets the very first click through, even at uptime 0.
     */
    private long lastClickTime = -REPEAT_INTERVAL_MS;

    public abstract void onSafeClick(View view);

    /**
     * Final, so a subclass cannot get round the repeat check.
     */
    @Override
    public final void onClick(View view) {
        // Uptime does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        // A click 499 ms after the last is dropped; one at 500 ms goes through.
        if (now - lastClickTime < REPEAT_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(view);
    }
}
