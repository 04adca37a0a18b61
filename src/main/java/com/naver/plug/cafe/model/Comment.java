package com.naver.plug.cafe.model;

/**
 * A comment being written: new (id -1) or edited, on an article, maybe a reply (parentCommentNo)
 * that mentions a member.
 */
public class Comment {
    public int id;
    public int articleId;
    public int parentCommentNo;
    public String mentionUserIdNo;
    public String mentionUserName;
    public String content;

    public static Comment newComment(int commentId, int articleId, int parentCommentNo, String mentionUserIdNo) {
        // Leaves mentionUserName null.
        return newComment(commentId, articleId, parentCommentNo, mentionUserIdNo, null);
    }

    public static Comment newComment(int commentId, int articleId, int parentCommentNo, String mentionUserIdNo,
                                     String mentionUserName) {
        // content is left for the caller to set; commentId -1 marks a new comment.
        Comment comment = new Comment();
        comment.id = commentId;
        comment.articleId = articleId;
        comment.parentCommentNo = parentCommentNo;
        comment.mentionUserIdNo = mentionUserIdNo;
        comment.mentionUserName = mentionUserName;
        return comment;
    }
}
