/*
 * Instances come only from create, which binds one MootArticlesFragmentView. Each menu chosen in a
 * MenuSelector is routed with that binding, so the static handler can tell which fragment the
 * selection belongs to.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.articles.MenuSelector;

/**
 * Passes the selected menu, together with the listener it holds, to the static
 * MootArticlesFragmentView.openBoard.
 */
final class ArticlesMenuCallback implements MenuSelector.OnMenuSelectListener {
    private final MootArticlesFragmentView fragment;

    public static MenuSelector.OnMenuSelectListener create(final MootArticlesFragmentView fragment) {
        return new ArticlesMenuCallback(fragment);
    }

    private ArticlesMenuCallback(final MootArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuSelected(final Menu menu) {
        MootArticlesFragmentView.openBoard(fragment, menu);
    }
}
