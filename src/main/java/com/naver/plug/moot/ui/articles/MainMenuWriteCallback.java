/*
 * Write-button callback whose only effect is to ask the fragment view it keeps to log the menu
 * click; it opens nothing itself.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.articles.ArticleViewUtils;

final class MainMenuWriteCallback implements ArticleViewUtils.OnWriteClickListener {
    private final MootArticlesMainFragmentView view;

    private MainMenuWriteCallback(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static ArticleViewUtils.OnWriteClickListener create(MootArticlesMainFragmentView view) {
        return new MainMenuWriteCallback(view);
    }

    @Override
    public void onWriteClick() {
        view.logMenuClick();
    }
}
