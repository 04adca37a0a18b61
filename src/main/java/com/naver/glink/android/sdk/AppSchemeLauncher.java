package com.naver.glink.android.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a banner's app scheme (e.g. a link into the game) with an ACTION_VIEW intent.
 */
public class AppSchemeLauncher {
    /**
     * Does nothing before GlinkSdk.init (no context) or without a scheme.
     */
    public static void launch(String appScheme) {
        Context context = GlinkSdk.getContext();
        if (context == null || appScheme == null) return;
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity, and starting an activity from it needs this flag.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appScheme)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noHandler) {
            // no app takes this scheme: the banner click does nothing
        }
    }
}
