package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * 프로필 수정 요청의 응답 콜백
 */
final class ProfileNullResponseListener implements Response.Listener<MootResponses.NullResponse> {
    private final ProfileModifyCallbacks fragment;

    private ProfileNullResponseListener(ProfileModifyCallbacks fragment) {
        this.fragment = fragment;
    }

    public static Response.Listener<MootResponses.NullResponse> create(ProfileModifyCallbacks fragment) {
        return new ProfileNullResponseListener(fragment);
    }

    @Override
    public void onResponse(MootResponses.NullResponse nullResponse) {
        // Only relays the empty success response. Any reaction to a completed profile change lives
        // in ProfileModifyCallbacks.
        ProfileModifyCallbacks.onNullResponse(fragment, nullResponse);
    }
}
