package com.naver.plug.cafe.api.requests.comment;

import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.core.api.Response;

/**
 * GET /articles/{id}/comments, its replies and its preview.
 */
public class CommentListResponse extends Response {
    /**
     * For a reply list, the page's parent is the comment replied to.
     */
    public CommentPage result;
}
