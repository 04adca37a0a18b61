/*
 * A single stateless instance forwards each chosen board to the static
 * MootArticlesMainFragmentView.onBoardSelected; no view instance is passed along.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.moot.model.lounge.Board;

final class MainBoardSelectListener implements BoardSelectHelper.BoardSelectListener {
    private static final MainBoardSelectListener INSTANCE = new MainBoardSelectListener();

    private MainBoardSelectListener() {
    }

    public static BoardSelectHelper.BoardSelectListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onBoardSelected(Board board) {
        MootArticlesMainFragmentView.onBoardSelected(board);
    }
}
