/*
 * Defers a board pick. create captures the listener, the board and the context, and run hands all
 * three to the static BoardSelectHelper.onBoardItemClicked, so the pick can be stored as a plain
 * Runnable and run later.
 */
package com.naver.plug.moot.ui.articles;

import android.content.Context;

import com.naver.plug.moot.model.lounge.Board;

/**
 * A board row of the board picker: picking it tells the listener and remembers the board.
 */
final class BoardItemAction implements Runnable {
    private final BoardSelectHelper.BoardSelectListener listener;
    private final Board board;
    private final Context context;

    private BoardItemAction(BoardSelectHelper.BoardSelectListener listener, Board board, Context context) {
        this.listener = listener;
        this.board = board;
        this.context = context;
    }

    public static Runnable create(BoardSelectHelper.BoardSelectListener listener, Board board, Context context) {
        return new BoardItemAction(listener, board, context);
    }

    @Override
    public void run() {
        BoardSelectHelper.onBoardItemClicked(listener, board, context);
    }
}
