package com.naver.plug.cafe.api;

import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * JSON answers of the cafe API, parsed with Gson (field names are the server's).
 */
public class Responses {

    /** GET /cafe/profile-info: the cafe's menus and what the signed-in member may do. */
    public static class ProfileInfo extends Response {
        public String cafeName;
        public String cafeType;
        /**
         * Gson builds the object through the no-arg constructor, so a menu the server omits stays
         * -1.
         */
        public int noticeMenuId = -1;
        public int eventMenuId = -1;
        public int tipMenuId = -1;
        public long noticeUpdateTimestamp;
        public long eventUpdateTimestamp;
        public boolean hasNewNoticeArticle;
        public boolean hasNewEventArticle;
        public boolean popularArticle;
        public boolean live;
        public boolean liveAuthority;
        public boolean countHidden;

        public boolean isCountHidden() {
            return countHidden;
        }
    }

    /** GET /cafe/info */
    public static class CafeInfo extends Response {
        public String cafeName;
        public String iconImageUrl;
        public String topCoverImageUrl;
        public List<Manager> managers;
        public int memberCount;
        public int todayVisitCount;
        public int articleCount;
        public String desc;
        public String cafeUrl;
        public boolean countHidden;

        public boolean isCountHidden() {
            return countHidden;
        }

        public static class Manager {
            public String nickname;
        }
    }

    /** GET /members/{id|me}/profile */
    public static class MemberProfile extends Response {
        public String memberId;
        public String nickname;
        public String memberLevelName;
        public String profileImage;
        public int visitCount;
        public boolean live;
        public Count count;

        public static class Count {
            public int write;
            public int comment;
            public int like;
            public int live;
        }
    }

    /** GET /cafe/banners: layout 1/101 (pager) or 2/102/103 (main and list). */
    public static class BannersResponse extends Response {
        /**
         * 1 and 101 pick the pager; 2, 102 and 103 pick the main-and-list layout.
         */
        public int layout;
        public List<HomeBanner> mains;
        public List<HomeBanner> banners;

        public static class HomeBanner {
            /** M video, I image, S app scheme, A article */
            public String mediaType;
            public String imageUrl;
            public String videoId;
            public String appScheme;
            public int articleId;
            public String title;
            /** Position among all banners, set by the client for its click log. */
            public transient int index;
        }
    }

    /** GET /menus/{menuId}/articles and /articles/search */
    public static class ArticleListResponse extends Response {
        public Menu menu;
        public List<Article> articles;
        public int page;
        public int totalCount;
        public boolean lastPage;
    }

    /** GET /articles/popular */
    public static class PopularArticles extends Response {
        public List<Article> articles;
    }

    /** GET /members/{id}/articles */
    public static class ProfileArticles extends Response {
        public List<Article> articles;
        public Metadata metadata;

        public static class Metadata {
            public int totalCount;
            public int nextOffset;
            /**
             * Each flag is false when the server omits it.
             */
            public boolean isLastPage;
            public boolean lastPage;
        }
    }

    /** GET /cafe/menus */
    public static class MenusResponse extends Response {
        public Metadata metadata;
        public List<Menu> menus;

        public static class Metadata {
            /** names of the all-photos and all-videos lists */
            public String allPhotos;
            public String allVideos;
        }
    }

    /** Answer of a write that returns nothing else (report, delete, join, profile save). */
    public static class AgreementResponse extends Response {
    }

    /** POST /translate */
    public static class TranslationResponse extends Response {
        public String result;
    }

    /** GET /upload/info: where an image is uploaded. */
    public static class UploadInfo extends Response {
        public String uploadUrl;
        public String key;
    }

    /** GET /videos/{vid}/play */
    public static class VideoPlayInfo extends Response {
        public boolean isEncodingComplete;
        public String playUrl;
        public String thumbnail;
    }

    /** Answer of a profile image upload (the lounge's profile edit). */
    public static class ProfileUploadResponse extends Response {
        public String imageUrl;
    }

    /** GET /members/me/nickname-check */
    public static class NicknameCheckResponse extends Response {
        public String nickname;
        /**
         * False unless the server sends true, so an answer without this field reads as not
         * available.
         */
        public boolean available;
        public String message;
    }
}
