/*
 * Shared Volley listener that casts each response to MootResponses.NullResponse and passes it to
 * MootArticleFragmentView.onNullResponse; a response of any other type fails the cast.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class NullResponseListener implements Response.Listener{

	private static final NullResponseListener INSTANCE = new NullResponseListener();

	private NullResponseListener() {
	}

	public static Response.Listener getInstance() {
		return INSTANCE;
	}

	@Override
	public void onResponse(Object o) {
		MootArticleFragmentView.onNullResponse((MootResponses.NullResponse) o);
	}
}
