/*
 * Adapts a Volley response listener to the write screen: each response it receives is cast to
 * MootBoardPostResponse and passed to the view's handleBoardPostResponse, so a response of any
 * other type throws ClassCastException.
 */
package com.naver.plug.moot.ui.write;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardPostResponseListener implements Response.Listener {
    private final MootWriteFragmentView view;

    private BoardPostResponseListener(MootWriteFragmentView view) {
        this.view = view;
    }

    public static Response.Listener create(MootWriteFragmentView view) {
        return new BoardPostResponseListener(view);
    }

    @Override
    public void onResponse(Object response) {
        view.handleBoardPostResponse((MootResponses.MootBoardPostResponse) response);
    }
}
