/*
 * Volley success listener for fetching a lounge user. The parsed MootLoungeUserResponse goes
 * unchanged to the main profile view's onLoungeUserFetched(), which does all the handling. The
 * listener keeps no state besides that view.
 */
package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class LoungeUserFetchListener implements Response.Listener<MootResponses.MootLoungeUserResponse> {
    private final MootProfileMainFragmentView mainView;

    private LoungeUserFetchListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static Response.Listener<MootResponses.MootLoungeUserResponse> create(MootProfileMainFragmentView mainView) {
        return new LoungeUserFetchListener(mainView);
    }

    @Override
    public void onResponse(MootResponses.MootLoungeUserResponse response) {
        mainView.onLoungeUserFetched(response);
    }
}
