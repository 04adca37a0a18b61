/*
 * Turns a write-button tap reported by ArticleViewUtils into a menu-click log on the articles main
 * view. This listener only logs and opens nothing itself.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.articles.ArticleViewUtils;

final class MainWriteCallback implements ArticleViewUtils.OnWriteClickListener {
    private final MootArticlesMainFragmentView view;

    private MainWriteCallback(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static ArticleViewUtils.OnWriteClickListener create(MootArticlesMainFragmentView view) {
        return new MainWriteCallback(view);
    }

    @Override
    public void onWriteClick() {
        view.logMenuClick();
    }
}
