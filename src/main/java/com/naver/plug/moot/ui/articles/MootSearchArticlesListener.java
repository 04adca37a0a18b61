/*
 * Adapts the articles adapter's load callback to the search results view. Each response or error
 * is passed, with the view captured at creation, to the view's static handleSearchArticles
 * handler. The constructor is private, so instances come only from create.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

/** Listener of list call for {@link MootSearchArticlesFragmentView}. */
final class MootSearchArticlesListener implements MootArticlesAdapter.ArticlesLoadCallback {

    private final MootSearchArticlesFragmentView view;

    private MootSearchArticlesListener(MootSearchArticlesFragmentView view) {
        this.view = view;
    }

    public static MootArticlesAdapter.ArticlesLoadCallback create(MootSearchArticlesFragmentView view) {
        return new MootSearchArticlesListener(view);
    }

    @Override
    public void onResult(MootResponses.MootBoardPostsResponse response, PlugError error) {
        MootSearchArticlesFragmentView.handleSearchArticles(view, response, error);
    }
}
