/*
 * Confirm/cancel dialog that closes itself before notifying confirm; cancel only notifies, so the
 * caller must close the dialog then.
 */
package com.taldatec.abroad.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 提示对话框; it closes itself on confirm.
 */
public class TipsDialog extends Dialog {
    private final ConfirmView mView;

    public interface OnEnsureListener {
        void onConfirm();

        void onCancel();
    }

    public TipsDialog(Context context, final OnEnsureListener listener) {
        super(context);
        mView = new ConfirmView(context, v -> {
            dismiss();
            listener.onConfirm();
        }, v -> listener.onCancel());
        setContentView(mView);
        // The back key and outside touches do not close it.
        setCancelable(false);
    }

    public void setTips(String tips) {
        mView.setTips(tips);
    }
}
