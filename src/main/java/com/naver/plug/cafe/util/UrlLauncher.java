/*
 * Starts system activities for links. open sends a view intent for the URL, and share wraps a
 * plain-text send in a chooser. Both go through start(), which adds the new-task flag outside an
 * activity and ignores a device with no matching handler.
 */
package com.naver.plug.cafe.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links in the browser and shares them.
 */
public class UrlLauncher {
    /** flags: intent flags to add, -1 for none. */
    public static void open(Context context, String url, int flags) {
        if (url == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommentCountFormatter.normalizeUrl(url)));
        if (flags != -1) intent.addFlags(flags);
        start(context, intent);
    }

    public static void share(Context context, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        start(context, Intent.createChooser(send, title));
    }

    private static void start(Context context, Intent intent) {
        // Starting from a context that is not an activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException noHandler) {
            // nothing on the device takes it
        }
    }
}
