/*
 * Image view that keeps the times of its last five clicks and calls a listener when those five
 * clicks span at most two seconds.
 */
package com.taldatec.abroad.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Logo 图片; five taps within two seconds call the fast-click listener.
 */
public class LogoView extends ImageView {
    private static final int FAST_CLICKS = 5;
    private static final long FAST_CLICK_WINDOW = 2000;
    private final long[] mClickTimes = new long[FAST_CLICKS];
    private OnClickFastListener mClickFastListener;

    public interface OnClickFastListener {
        void onClickfast();
    }

    public LogoView(Context context) {
        super(context);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickFastListener(OnClickFastListener listener) {
        mClickFastListener = listener;
    }

    @Override
    public boolean performClick() {
        // Shifts left, dropping the oldest time, and stores this tap in the last slot.
        System.arraycopy(mClickTimes, 1, mClickTimes, 0, FAST_CLICKS - 1);
        mClickTimes[FAST_CLICKS - 1] = SystemClock.uptimeMillis();
        // A zero oldest slot means fewer than five taps so far; taps at 0, 400, 800, 1200 and 1600
        // ms span 1600 ≤ 2000, so the listener fires.
        if (mClickFastListener != null && mClickTimes[0] != 0
                && mClickTimes[FAST_CLICKS - 1] - mClickTimes[0] <= FAST_CLICK_WINDOW) {
            mClickTimes[0] = 0;
            mClickFastListener.onClickfast();
        }
        // The normal click listener still runs on every tap.
        return super.performClick();
    }
}
