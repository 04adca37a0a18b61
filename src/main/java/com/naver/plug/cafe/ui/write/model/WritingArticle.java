package com.naver.plug.cafe.ui.write.model;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * The article the write screen opens on: a new one (articleId -1) in a menu (-1: none chosen), or
 * an existing one to edit.
 */
public class WritingArticle {
    public final int articleId;
    public final int menuId;
    private MootResponses.MootCommunityInfo communityInfo;

    /**
     * Only the builder creates an article, so every instance goes through create().
     */
    private WritingArticle(int articleId, int menuId) {
        this.articleId = articleId;
        this.menuId = menuId;
    }

    /**
     * Pass -1 as articleId for a new article, or as menuId when no menu is chosen.
     */
    public static Builder create(int articleId, int menuId) {
        return new Builder(articleId, menuId);
    }

    /**
     * Any id other than -1 means an existing article to edit.
     */
    public boolean isNew() {
        return articleId == -1;
    }

    /** The lounge's boards, for the lounge's write screen. */
    public void setCommunityInfo(MootResponses.MootCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    /**
     * Null until setCommunityInfo is called; build() never sets it.
     */
    public MootResponses.MootCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public static class Builder {
        private final int articleId;
        private final int menuId;

        /**
         * Package-private, so code outside this package starts from create().
         */
        Builder(int articleId, int menuId) {
            this.articleId = articleId;
            this.menuId = menuId;
        }

        public WritingArticle build() {
            return new WritingArticle(articleId, menuId);
        }
    }
}
