/*
 * Draws the normal radio button and then, while the flag set through setNewVisible is on, a small
 * filled dot near its top-right corner. The setter invalidates so the dot appears or disappears on
 * the next frame.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A menu tab that can show a red "new" dot at its top right corner.
 */
public class MenuRadioButton extends RadioButton {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean newVisible;

    public MenuRadioButton(Context context) {
        this(context, null);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFE53935);
    }

    public void setNewVisible(boolean visible) {
        newVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (newVisible) {
            // The radius is 3dp in pixels. At density 2 it is 6px, so the dot's centre sits 12px
            // inside the right padding and 12px below the top padding.
            float radius = 3 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - getPaddingRight() - radius * 2, getPaddingTop() + radius * 2, radius, dotPaint);
        }
    }
}
