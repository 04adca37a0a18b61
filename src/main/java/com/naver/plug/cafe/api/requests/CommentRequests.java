package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.comment.CommentResultResponse;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.core.api.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Comments of an article: pages of comments and of one comment's replies, delete, translate.
 */
public class CommentRequests {

    /** A page of the article's comments; page -1 is the last (newest) page. */
    public static Request<CommentListResponse> commentList(int articleId, int page) {
        // The page goes as a decimal string, so -1 reaches the server as "-1" and picks the last
        // page.
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/comments", pageParam(page), CommentListResponse.class);
    }

    /** A page of one comment's replies; page -1 is the last page. */
    public static Request<CommentListResponse> replyList(int articleId, int parentCommentNo, int page) {
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/comments/" + parentCommentNo + "/replies",
                pageParam(page), CommentListResponse.class);
    }

    /** The latest comments, shown under the article. */
    public static Request<CommentListResponse> getComments(int articleId) {
        return RequestBuilders.COMMON.get("/articles/" + articleId + "/comments/preview", CommentListResponse.class);
    }

    /** Writes the comment: a new one (id -1), maybe a reply that mentions a member, or an edit. */
    public static Request<CommentResultResponse> writeComment(Comment comment) {
        Map<String, String> params = new HashMap<>();
        // Both numbers are always sent, even for a new comment or a root comment.
        params.put("commentNo", String.valueOf(comment.id));
        params.put("parentCommentNo", String.valueOf(comment.parentCommentNo));
        // A null content is sent as an empty string, so the content field is always in the
        // request.
        params.put("content", comment.content == null ? "" : comment.content);
        // Without a mention the key is left out entirely, not sent empty.
        if (comment.mentionUserIdNo != null) {
            params.put("mentionUserIdNo", comment.mentionUserIdNo);
        }
        return RequestBuilders.COMMON.post("/articles/" + comment.articleId + "/comments", params, CommentResultResponse.class);
    }

    /**
     * Only the comment's number is read. The delete is a POST to its /delete path, not an HTTP
     * DELETE.
     */
    public static Request<CommentResultResponse> deleteComment(int articleId, PostedComment comment) {
        return RequestBuilders.COMMON.post("/articles/" + articleId + "/comments/" + comment.commentNo + "/delete",
                CommentResultResponse.class);
    }

    /**
     * Translation is not tied to an article: the text is the request's only parameter.
     */
    public static Request<Responses.TranslationResponse> translate(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        return RequestBuilders.COMMON.post("/translate", params, Responses.TranslationResponse.class);
    }

    /**
     * A fresh map each call, so callers may add to it.
     */
    private static Map<String, String> pageParam(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        return params;
    }
}
