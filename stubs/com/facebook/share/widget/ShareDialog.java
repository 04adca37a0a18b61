// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog: "shares" as the signed-in
// stand-in user and answers the registered callback on the main looper (a test may make it cancel or fail).
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

import standin.SignInUsers;

public class ShareDialog {
    /** what was shared, in order, for a test to read */
    public static final List<ShareContent> SHARED = new ArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        final SignInUsers.Outcome outcome = SignInUsers.takeOutcome();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (outcome == SignInUsers.Outcome.CANCEL) {
                target.onCancel();
            } else if (outcome == SignInUsers.Outcome.FAIL) {
                target.onError(new FacebookException("Stand-in Facebook share failed"));
            } else {
                SHARED.add(content);
                AccessToken token = AccessToken.getCurrentAccessToken();
                // Post id is made up from the user id, "_" and the share count, e.g. "0_1" with
                // nobody signed in.
                target.onSuccess(new Sharer.Result((token == null ? "0" : token.getUserId()) + "_" + SHARED.size()));
            }
        });
    }
}
