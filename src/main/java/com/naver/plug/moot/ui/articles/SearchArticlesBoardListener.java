/*
 * Board-selection callback for the search screen. It keeps one MootSearchArticlesFragmentView and
 * passes it, with each board picked through BoardSelectHelper, to the static
 * MootSearchArticlesFragmentView.setMenu.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.moot.model.lounge.Board;

final class SearchArticlesBoardListener implements BoardSelectHelper.BoardSelectListener {

    private final MootSearchArticlesFragmentView fragment;

    public static BoardSelectHelper.BoardSelectListener create(final MootSearchArticlesFragmentView fragment) {
        return new SearchArticlesBoardListener(fragment);
    }

    private SearchArticlesBoardListener(final MootSearchArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBoardSelected(final Board board) {
        MootSearchArticlesFragmentView.setMenu(fragment, board);
    }
}
