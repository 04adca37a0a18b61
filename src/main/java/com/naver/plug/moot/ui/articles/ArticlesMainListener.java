package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.ArticlesLoader;
import com.naver.plug.core.api.PlugError;

/** Listener of list call for {@link MootArticlesMainFragmentView}. */
final class ArticlesMainListener implements ArticlesLoader.ArticlesMainCallback {

    private final MootArticlesMainFragmentView view;

    private ArticlesMainListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static ArticlesLoader.ArticlesMainCallback create(MootArticlesMainFragmentView view) {
        return new ArticlesMainListener(view);
    }

    @Override
    public void onArticlesLoaded(Responses.ArticleListResponse response, PlugError error) {
        // Response and error are passed through unchanged; the static handler decides which of the
        // two is set.
        MootArticlesMainFragmentView.handleLoadMainArticles(view, response, error);
    }
}
