/*
 * Swipe-to-refresh listener made only through the static create factory; each pull calls refresh()
 * on the article fragment view it was built with.
 */
package com.naver.plug.cafe.ui.article;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class ArticleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final ArticleFragmentView fragmentView;

    private ArticleRefreshListener(ArticleFragmentView fragmentView) {
        this.fragmentView = fragmentView;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(ArticleFragmentView fragmentView) {
        return new ArticleRefreshListener(fragmentView);
    }

    @Override
    public void onRefresh() {
        fragmentView.refresh();
    }
}
