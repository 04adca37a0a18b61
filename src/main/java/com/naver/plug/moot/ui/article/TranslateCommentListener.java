/*
 * Success listener for a comment translation, built through create with the adapter and one
 * comment's TranslationState.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslateCommentListener implements Response.Listener<MootResponses.MootTranslateText> {
    private final ArticleAdapter adapter;
    /**
     * Fixed per listener, so onCommentTranslated receives the response together with the same
     * state the request was created with.
     */
    private final ArticleAdapter.TranslationState state;

    private TranslateCommentListener(ArticleAdapter adapter, ArticleAdapter.TranslationState state) {
        this.adapter = adapter;
        this.state = state;
    }

    public static Response.Listener<MootResponses.MootTranslateText> create(ArticleAdapter adapter, ArticleAdapter.TranslationState state) {
        return new TranslateCommentListener(adapter, state);
    }

    @Override
    public void onResponse(MootResponses.MootTranslateText response) {
        ArticleAdapter.onCommentTranslated(adapter, state, response);
    }
}
