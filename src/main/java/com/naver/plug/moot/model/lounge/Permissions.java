package com.naver.plug.moot.model.lounge;

/**
 * What a member may do on a lounge board.
 */
public class Permissions {
    public enum Permission {
        /**
         * Only the names of the actions. No member's grants are held here.
         */
        COMMENT_WRITE, POST_WRITE
    }
}
