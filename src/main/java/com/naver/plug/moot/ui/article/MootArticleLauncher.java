package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.request.Request;

/**
 * Opens a lounge page outside the library, where the lounge can do what it can't: a post (its
 * lounge, board and number) or a user's profile (the user id).
 */
public class MootArticleLauncher {

    /**
     * With profile set, id is a user and the lounge comes from the SDK config. Otherwise id is the
     * lounge, and boardNo and postNo are used only then.
     */
    public static void launch(Context context, long id, long boardNo, long postNo, boolean profile) {
        String page = profile
                ? "/lounges/" + GlinkSdk.getConfig().getLoungeNo() + "/users/" + id
                : "/lounges/" + id + "/boards/" + boardNo + "/posts/" + postNo;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Request.getBaseUrl() + page));
        // Needed so that a context that is not an Activity can still start the view.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
