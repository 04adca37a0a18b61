package com.naver.plug.cafe.api.article;

import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * GET /articles/{id}: an article with its parts and what the signed-in member may do with it.
 */
public class ArticleData extends Response {
    public int articleId;
    public int menuId;
    public String menuName;
    public String subject;
    public String writerId;
    public String writerNickname;
    public String writerProfileImage;
    public long writeDate;
    public int readCount;
    public int likeCount;
    public boolean likeIt;
    public int commentCount;
    public List<Content> contents;
    public boolean isLikeable;
    public boolean isCommentWritable;
    public boolean isWriter;
    public String commentAuthDesc;
    public String likeAuthDesc;
    public int cafeMemberLevel;

    /** One part of the article: a text, an image or a video. */
    public static class Content {
        /**
         * Values of type, compared as strings; any other value matches none of them.
         */
        public static final String TYPE_TEXT = "text";
        public static final String TYPE_IMAGE = "image";
        public static final String TYPE_VIDEO = "video";

        public String type;
        public String text;
        public String imageUrl;
        public String vid;
        public String thumbnail;
    }
}
