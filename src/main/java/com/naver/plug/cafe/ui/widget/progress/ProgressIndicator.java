package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A waiting spinner over an activity, until dismissed.
 */
public class ProgressIndicator {
    private ProgressDialog dialog;

    public void show(Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(activity, null, null, true, false);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
