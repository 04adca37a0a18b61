// Stand-in for the Facebook Android SDK's com.facebook.share.widget.AppInviteDialog: app invites can't be
// shown here (canShow() is false, as on a device without the Facebook app).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return false;
    }

    /**
     * The callback is dropped, and no result ever comes.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public void show(AppInviteContent content) {
    }

    public static final class Result {
    }
}
