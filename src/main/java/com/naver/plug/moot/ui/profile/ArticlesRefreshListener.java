/*
 * Turns a swipe-to-refresh pull on the articles view into a call to its refreshData(). The view is
 * fixed when create() builds the listener, and create() is the only way to build one.
 */
package com.naver.plug.moot.ui.profile;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class ArticlesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MootProfileArticlesFragmentView articlesView;

    private ArticlesRefreshListener(MootProfileArticlesFragmentView articlesView) {
        this.articlesView = articlesView;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MootProfileArticlesFragmentView articlesView) {
        return new ArticlesRefreshListener(articlesView);
    }

    @Override
    public void onRefresh() {
        articlesView.refreshData();
    }
}
