package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * The community library's public entry points for the host game.
 */
public class Glink {
    /** Answers a sign-in request. */
    public interface OnLoggedInListener {
        void onLoggedIn(boolean loggedIn);
    }

    /** Opens the community window at its home tab over the host activity. */
    public static void startHome(Context context) {
        start(context);
    }

    /** Shows the floating widget that opens the community. */
    public static void startWidget(Activity activity) {
        start(activity);
    }

    /** Starts the SDK on this host activity, again when the host activity is a new one. */
    private static void start(Context context) {
        if (context instanceof Activity && (GlinkSdk.getSession() == null || GlinkSdk.getActivity() != context)) {
            GlinkSdk.init((Activity) context);
        }
    }
}
