/*
 * Adapts the articles adapter's load callback to the main articles view. Each result or error is
 * forwarded to the view's static onPostsLoaded handler, together with the view captured by create.
 * The constructor is private, so create is the only way to build one.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;

/** Listener of list call for {@link MootArticlesMainFragmentView}. */
final class ArticlesMainListener implements MootArticlesAdapter.ArticlesLoadCallback {

    private final MootArticlesMainFragmentView view;

    private ArticlesMainListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static MootArticlesAdapter.ArticlesLoadCallback create(MootArticlesMainFragmentView view) {
        return new ArticlesMainListener(view);
    }

    @Override
    public void onResult(MootResponses.MootBoardPostsResponse response, PlugError error) {
        MootArticlesMainFragmentView.onPostsLoaded(view, response, error);
    }
}
