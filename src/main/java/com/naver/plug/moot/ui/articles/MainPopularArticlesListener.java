/*
 * Load callback for the popular-articles list. Each result, response and error alike, goes
 * unchanged, together with the fragment view it was built with, to the static
 * MootArticlesMainFragmentView.onPopularArticlesLoaded.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.articles.PopularArticlesAdapter;
import com.naver.plug.core.api.PlugError;

final class MainPopularArticlesListener implements PopularArticlesAdapter.OnLoadListener {
    private final MootArticlesMainFragmentView view;

    private MainPopularArticlesListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static PopularArticlesAdapter.OnLoadListener create(MootArticlesMainFragmentView view) {
        return new MainPopularArticlesListener(view);
    }

    @Override
    public void onLoaded(Responses.PopularArticles response, PlugError error) {
        MootArticlesMainFragmentView.onPopularArticlesLoaded(view, response, error);
    }
}
