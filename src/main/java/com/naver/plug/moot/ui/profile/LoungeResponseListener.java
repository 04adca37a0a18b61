package com.naver.plug.moot.ui.profile;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Delivers a successful lounge response to MootLoungeInfoFragmentView's static handler, together
 * with the view passed to create.
 */
final class LoungeResponseListener implements Response.Listener<MootResponses.MootLoungeResponse> {
    private final MootLoungeInfoFragmentView view;

    private LoungeResponseListener(MootLoungeInfoFragmentView view) {
        this.view = view;
    }

    public static Response.Listener<MootResponses.MootLoungeResponse> create(MootLoungeInfoFragmentView view) {
        return new LoungeResponseListener(view);
    }

    @Override
    public void onResponse(MootResponses.MootLoungeResponse response) {
        MootLoungeInfoFragmentView.onLoungeLoaded(view, response);
    }
}
