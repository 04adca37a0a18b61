package com.naver.plug.moot.model.lounge;

/**
 * A board of a lounge; board number 0 stands for all boards.
 */
public class Board {
    private long loungeNo;
    private long boardNo;
    private String boardName;

    public Board(long loungeNo, long boardNo, String boardName) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.boardName = boardName;
    }

    /**
     * 0 stands for the all-boards entry, not for a real board.
     */
    public long getBoardNo() {
        return boardNo;
    }

    public String getBoardName() {
        return boardName;
    }
}
