/*
 * Adapts BoardSelectHelper's board-found callback into a call on MootArticlesFragmentView. The
 * fragment and the view captured at creation are passed to the static logMenuClick together with
 * each found board.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

import com.naver.plug.moot.model.lounge.Board;

final class ArticlesBoardCallback implements BoardSelectHelper.BoardFoundListener {

    private final MootArticlesFragmentView fragment;
    private final View view;

    public static BoardSelectHelper.BoardFoundListener create(final MootArticlesFragmentView fragment, final View view) {
        return new ArticlesBoardCallback(fragment, view);
    }

    private ArticlesBoardCallback(final MootArticlesFragmentView fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onBoardFound(final Board board) {
        MootArticlesFragmentView.logMenuClick(fragment, view, board);
    }
}
