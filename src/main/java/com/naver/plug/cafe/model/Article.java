package com.naver.plug.cafe.model;

/**
 * An article as the lists show it. An articleId of -1 marks a deleted article's row.
 */
public class Article {
    public int articleId;
    public int menuId;
    public String menuName;
    public String subject;
    public String writerNickname;
    public String writeDate;
    public String thumbnailUrl;
    public int readCount;
    public int commentCount;
    public int likeCount;
    public boolean newArticle;
    /** When the member liked it (the LIKE tab's paging cursor). */
    public String likedItDateTime;
}
