package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * 프로필 수정 요청의 응답 콜백
 */
final class ProfileNullResponseListener implements Response.Listener<MootResponses.NullResponse> {
    private final MootProfileModifyDialogFragmentView fragment;

    private ProfileNullResponseListener(MootProfileModifyDialogFragmentView fragment) {
        this.fragment = fragment;
    }

    public static Response.Listener<MootResponses.NullResponse> create(MootProfileModifyDialogFragmentView fragment) {
        return new ProfileNullResponseListener(fragment);
    }

    @Override
    public void onResponse(MootResponses.NullResponse nullResponse) {
        // Only relays the empty success response. Any reaction to a completed profile change lives
        // in MootProfileModifyDialogFragmentView.
        MootProfileModifyDialogFragmentView.onNullResponse(fragment, nullResponse);
    }
}
