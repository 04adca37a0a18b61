package com.naver.plug.cafe.api.requests.comment;

import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.api.requests.comment.model.CommentCount;
import com.naver.plug.core.api.Response;

/**
 * Answer of a comment write, edit or delete: the comment, its parent when it is a reply, and the
 * article's new counts.
 */
public class CommentResultResponse extends Response {
    public Result result;

    /**
     * None of these fields has a default, so each is null when the answer leaves it out.
     */
    public static class Result {
        public PostedComment comment;
        public PostedComment parent;
        public CommentCount count;
    }
}
