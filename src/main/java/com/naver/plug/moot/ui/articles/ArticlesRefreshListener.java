/*
 * Swipe-to-refresh hook bound to one MootArticlesFragmentView. Each pull gesture calls the static
 * MootArticlesFragmentView.self with that fragment, so what a pull does is decided there and not
 * in this class.
 */
package com.naver.plug.moot.ui.articles;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class ArticlesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MootArticlesFragmentView fragment;

    public static SwipeRefreshLayout.OnRefreshListener create(final MootArticlesFragmentView fragment) {
        return new ArticlesRefreshListener(fragment);
    }

    private ArticlesRefreshListener(final MootArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        MootArticlesFragmentView.self(fragment);
    }
}
