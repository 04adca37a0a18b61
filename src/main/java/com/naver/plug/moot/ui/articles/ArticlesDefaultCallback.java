/*
 * Shared, stateless write-button callback: every onWriteClick from ArticleViewUtils goes to the
 * static MootArticlesFragmentView.onWriteClicked, so a single INSTANCE is reused.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.articles.ArticleViewUtils;

final class ArticlesDefaultCallback implements ArticleViewUtils.OnWriteClickListener {

    private static final ArticlesDefaultCallback INSTANCE = new ArticlesDefaultCallback();

    public static ArticleViewUtils.OnWriteClickListener getInstance() {
        return INSTANCE;
    }

    private ArticlesDefaultCallback() {
    }
    @Override
    public void onWriteClick() {
        MootArticlesFragmentView.onWriteClicked();
    }
}
