/*
 * Keeps one indeterminate, non-cancelable dialog per tag in a static map shared by all callers.
 * show skips a tag already present or a missing or finishing host activity. dismiss drops the tag
 * even when its dialog is no longer showing.
 */
package com.naver.plug.cafe.ui.widget.progress;

import android.app.Activity;
import android.app.ProgressDialog;

import com.naver.glink.android.sdk.GlinkSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress dialogs over the host activity, each shown and dismissed under its own tag.
 */
public class ProgressHandler {
    private static final Map<String, ProgressDialog> dialogs = new HashMap<>();

    public static void show(String tag) {
        Activity activity = GlinkSdk.getActivity();
        if (activity == null || activity.isFinishing() || dialogs.containsKey(tag)) {
            return;
        }
        dialogs.put(tag, ProgressDialog.show(activity, null, null, true, false));
    }

    public static void dismiss(String tag) {
        ProgressDialog dialog = dialogs.remove(tag);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
