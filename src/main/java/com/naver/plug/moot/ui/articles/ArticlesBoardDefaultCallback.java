/*
 * Stateless singleton that forwards each selected board to MootArticlesFragmentView.setMenu. It
 * holds no fragment reference, so one shared INSTANCE serves every caller.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.moot.model.lounge.Board;

final class ArticlesBoardDefaultCallback implements BoardSelectHelper.BoardSelectListener {

    private static final ArticlesBoardDefaultCallback INSTANCE = new ArticlesBoardDefaultCallback();

    public static BoardSelectHelper.BoardSelectListener getInstance() {
        return INSTANCE;
    }

    private ArticlesBoardDefaultCallback() {
    }

    @Override
    public void onBoardSelected(final Board board) {
        MootArticlesFragmentView.setMenu(board);
    }
}
