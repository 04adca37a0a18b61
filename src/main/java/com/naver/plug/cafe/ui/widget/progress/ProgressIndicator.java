package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A spinner over an activity while a longer step runs, until dismissed; it can't be cancelled by the user.
 */
public class ProgressIndicator {
    private ProgressDialog dialog;

    public void show(Activity activity) {
        // At most one dialog at a time. Showing while one is up does nothing.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = ProgressDialog.show(activity, null, null, true, false);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared in every case, so the next show builds a new dialog.
        dialog = null;
    }
}
