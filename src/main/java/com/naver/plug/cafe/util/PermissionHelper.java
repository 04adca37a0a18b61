package com.naver.plug.cafe.util;

import android.app.Activity;

import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.login.MootLoginManager;
import com.naver.plug.moot.model.lounge.Permissions;

/**
 * Whether the signed-in member may write in a lounge board: a member the lounge knows as its
 * user (the lounge answers for them) may write posts and comments.
 */
public class PermissionHelper {

    /**
     * Answers false at once, without a request, when no member is signed in.
     */
    public static void check(Activity activity, int loungeNo, int boardNo, Permissions.Permission permission,
            final CheckUtil.ResultCallback callback) {
        if (!MootLoginManager.isLoggedIn()) {
            callback.onResult(false);
            return;
        }
        // Any response carrying data means the lounge knows the member. A failed request answers
        // false.
        MediaRequestSender.requestLoungeUser((int) MootLoginManager.getUserNo(),
                response -> callback.onResult(response.data != null), error -> callback.onResult(false));
    }
}
