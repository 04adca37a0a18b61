/*
 * Forwards a board chosen through BoardSelectHelper to the write view's handleBoardSelected; the
 * private constructor means instances come only from create, which returns the handler typed as
 * the listener interface.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.ui.articles.BoardSelectHelper;

final class BoardSelectedHandler implements BoardSelectHelper.BoardSelectListener {
    private final MootWriteFragmentView view;

    private BoardSelectedHandler(MootWriteFragmentView view) {
        this.view = view;
    }

    public static BoardSelectHelper.BoardSelectListener create(MootWriteFragmentView view) {
        return new BoardSelectedHandler(view);
    }

    @Override
    public void onBoardSelected(Board board) {
        view.handleBoardSelected(board);
    }
}
