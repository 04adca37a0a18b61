/*
 * Builds a vertical layout in code: a tips text above a row of cancel and OK buttons, with the
 * given listeners wired straight to those buttons.
 */
package com.taldatec.abroad.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The content of LeaveDialog and TipsDialog: the tips and the confirm / cancel buttons.
 */
class ConfirmView extends LinearLayout {
    private final TextView mTips;

    ConfirmView(Context context, View.OnClickListener onConfirm, View.OnClickListener onCancel) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp converted to pixels and cast down: at density 2.0 that is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mTips = new TextView(context);
        addView(mTips);
        LinearLayout buttons = new LinearLayout(context);
        // The button row is horizontal by default, so cancel sits to the left of OK.
        buttons.addView(button(context, android.R.string.cancel, onCancel));
        buttons.addView(button(context, android.R.string.ok, onConfirm));
        addView(buttons);
    }

    private static Button button(Context context, int text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    void setTips(String tips) {
        // Can be called at any time after construction; the text changes in place.
        mTips.setText(tips);
    }
}
