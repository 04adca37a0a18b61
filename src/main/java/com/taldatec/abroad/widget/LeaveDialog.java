/*
 * Confirm/cancel dialog whose buttons only notify the listener and never close it themselves.
 */
package com.taldatec.abroad.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 确认/取消对话框; the caller dismisses it.
 */
public class LeaveDialog extends Dialog {
    private final ConfirmView mView;

    public interface OnLeaveListener {
        void onConfirm();

        void onCancel();
    }

    public LeaveDialog(Context context, final OnLeaveListener listener) {
        super(context);
        mView = new ConfirmView(context, v -> listener.onConfirm(), v -> listener.onCancel());
        setContentView(mView);
        // The back key and outside touches cannot close it; only the caller's dismiss() after a
        // listener call does.
        setCancelable(false);
    }

    public void setTips(String tips) {
        mView.setTips(tips);
    }
}
