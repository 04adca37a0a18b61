package com.naver.plug.cafe.api.requests.comment.model;

/**
 * Comment counts of an article; exposeCount leaves out deleted comments.
 */
public class CommentCount {
    /**
     * The number to show to members. totalCount keeps the deleted ones in.
     */
    public int exposeCount;
    public int totalCount;
}
