/*
 * Success listener for a post translation: each MootTranslatePost response goes, with the adapter
 * the listener was built with, to the static ArticleAdapter.onPostTranslated.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslatePostListener implements Response.Listener<MootResponses.MootTranslatePost> {
    private final ArticleAdapter adapter;

    private TranslatePostListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static Response.Listener<MootResponses.MootTranslatePost> create(ArticleAdapter adapter) {
        return new TranslatePostListener(adapter);
    }

    @Override
    public void onResponse(MootResponses.MootTranslatePost response) {
        ArticleAdapter.onPostTranslated(adapter, response);
    }
}
