/*
 * Swipe-to-refresh listener for the web view article screen, made only through the static create
 * factory; each pull reloads the article by calling loadArticle() on its fragment view.
 */
package com.naver.plug.cafe.ui.article;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class WebViewArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final WebViewArticleFragmentView fragmentView;

    private WebViewArticleRefreshListener(WebViewArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(WebViewArticleFragmentView fragmentView) {
        return new WebViewArticleRefreshListener(fragmentView);
    }

    @Override
    public void onRefresh() {
        fragmentView.loadArticle();
    }
}
