/*
 * Volley success listener for updating a lounge user. It differs from the fetch listener only in
 * its target: the MootLoungeUserResponse goes to onLoungeUserUpdated() on the view given to
 * create().
 */
package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class LoungeUserUpdateListener implements Response.Listener<MootResponses.MootLoungeUserResponse> {
    private final MootProfileMainFragmentView mainView;

    private LoungeUserUpdateListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static Response.Listener<MootResponses.MootLoungeUserResponse> create(MootProfileMainFragmentView mainView) {
        return new LoungeUserUpdateListener(mainView);
    }

    @Override
    public void onResponse(MootResponses.MootLoungeUserResponse response) {
        mainView.onLoungeUserUpdated(response);
    }
}
