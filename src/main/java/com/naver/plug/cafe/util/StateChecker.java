package com.naver.plug.cafe.util;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkSdk;

public class StateChecker {
    /** The host activity is gone or finishing: no dialog can be shown on it. */
    public static boolean check() {
        // True means the activity cannot be used. Callers must check it before showing a dialog.
        Activity activity = GlinkSdk.getActivity();
        return activity == null || activity.isFinishing();
    }
}
