/*
 * Holds the Gson-parsed shapes of the lounge server's answers, each a Response subclass whose
 * result sits in a public "data" field and, for lists, a "paging" block parsed into Paging.
 * Community info pairs the boards with the notice, event and tip board numbers, and
 * checkBoardsValidation guards getBoards. Media items define equality by post and by image or
 * video, so the same item met in two lists compares equal. Posting, comment and play-key answers
 * carry only the numbers or key that a following call needs.
 */
package com.naver.plug.moot.api.response;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.List;

/**
 * Responses of the lounge server. Each carries its result in "data"; lists also carry "paging".
 */
public class MootResponses {

    /**
     * Declares no fields, so only what the base Response class maps is parsed from the answer.
     */
    public static class NullResponse extends Response {
    }

    public static class MootBoardPostResponse extends Response {
        public Post data;
    }

    public static class MootBoardPostsResponse extends Response {
        public List<Post> data;
        public Paging paging;
    }

    public static class MootBoardPostCommentsResponse extends Response {
        public List<Comment> data;
        public Paging paging;
    }

    /**
     * The lounge's boards and which of them are the notice, event and tip boards.
     */
    public static class MootCommunityInfo extends Response {
        public Data data;

        /**
         * True when the lounge has boards to pick from.
         */
        public boolean checkBoardsValidation() {
            // False when "data" or "boards" is absent or the list is empty; for example
            // {"data":{"boards":[]}} gives false.
            return data != null && data.boards != null && !data.boards.isEmpty();
        }

        /**
         * Reads data.boards without a null check, so call it only after checkBoardsValidation
         * returned true.
         */
        public List<Board> getBoards() {
            return data.boards;
        }

        public static class Data {
            public LoungeDetail loungeDetail;
            public List<Board> boards;
        }

        public static class LoungeDetail {
            public BoardInfo boardInfo;
            public News news;
        }

        public static class BoardInfo {
            /**
             * Numbers that point into Data.boards; a key absent from the JSON leaves 0, since Gson
             * leaves primitives at their default.
             */
            public long noticeBoardNo;
            public long eventBoardNo;
            public long tipBoardNo;
        }

        public static class News {
            public boolean hasNewNoticePost;
            public boolean hasNewEventPost;
        }
    }

    public static class MootLoungeResponse extends Response {
        public Data data;

        public static class Data {
            public String iconUrl;
            public String coverUrl;
            public String loungeName;
            public String loungeDescription;
            public String shareUrl;
        }
    }

    public static class MootLoungeUserResponse extends Response {
        public Data data;

        public static class Data {
            public int userNo;
            public String currentUserName;
            public String currentImageUrl;
            public boolean displayLevel;
            public int level;
            public String userTitle;
            public int postCount;
            public int commentPostCount;
            public int likePostCount;
        }
    }

    /** A lounge's banners, in the cafe's banner layout. */
    public static class MootBannerResponse extends Response {
        /**
         * The banner list is parsed with the community's own BannersResponse shape, nested under
         * this response's "data".
         */
        public Responses.BannersResponse data;
    }

    public static class MootLoungesResponse extends Response {
        public List<Lounge> data;
    }

    /**
     * A page of the lounge's photos or videos; the next page is asked for by "mediaNo".
     */
    public static class MootMediaResponse extends Response {
        public List<Data> data;
        public Paging paging;

        public static class Data {
            public PostImage postImage;
            public PostVideo postVideo;

            /**
             * Photo or video is decided by which of postImage and postVideo the JSON filled; if
             * both are set, key() treats the item as a video.
             */
            public boolean isPhotoItem() {
                return postImage != null;
            }

            public boolean isVideoItem() {
                return postVideo != null;
            }

            @Override
            public boolean equals(Object o) {
                if (!(o instanceof Data)) {
                    return false;
                }
                // Compares by key() only, so two separately parsed objects for the same post and
                // video are equal.
                return key().equals(((Data) o).key());
            }

            @Override
            public int hashCode() {
                // Hashes the same key that equals compares, which keeps HashSet and HashMap
                // lookups consistent with equality.
                return key().hashCode();
            }

            /**
             * An item is its post and its image or video.
             */
            private String key() {
                // Worked example: a video of post 12 with videoId "v7" gives "video:12:v7", and
                // missing content gives "video:12:null". An item with neither image nor video
                // gives "", so all such items equal each other.
                if (postVideo != null) {
                    return "video:" + postVideo.postNo + ":" + (postVideo.content == null ? null : postVideo.content.videoId);
                }
                if (postImage != null) {
                    return "image:" + postImage.postNo + ":" + (postImage.content == null ? null : postImage.content.imageUrl);
                }
                return "";
            }
        }

        public static class PostImage {
            public int postNo;
            public Content content;
        }

        public static class PostVideo {
            public int postNo;
            public Content content;
        }

        public static class Content {
            public String imageUrl;
            public String videoId;
        }
    }

    /**
     * Where and with which key the photos of a post are uploaded.
     */
    public static class MootPhotoUploadKeyResponse extends Response {
        public Data data;

        public static class Data {
            public String uploadUrl;
            public String key;
        }
    }

    public static class MootPostingResult extends Response {
        public Data data;

        public static class Data {
            private PostKey postKey;

            public PostKey getPostKey() {
                return postKey;
            }
        }

        public static class PostKey {
            /**
             * Set by Gson's reflection from data.postKey and read only through the getters below.
             */
            private long loungeNo;
            private long boardNo;
            private long postNo;

            public long getLoungeNo() {
                return loungeNo;
            }

            public long getBoardNo() {
                return boardNo;
            }

            public long getPostNo() {
                return postNo;
            }
        }
    }

    /**
     * The post with its title and text blocks translated.
     */
    public static class MootTranslatePost extends Response {
        /**
         * Same Post shape as a read post, so its content blocks also go through Post's
         * ContentAdapter.
         */
        public Post data;
    }

    public static class MootTranslateText extends Response {
        /**
         * Here "data" is the translated text itself, a plain JSON string.
         */
        public String data;
    }

    public static class MootVideoPlayKeyResponse extends Response {
        public Data data;

        public static class Data {
            /**
             * Passed with the video id to VideoUrlRequest.create, which sends it as the "key"
             * parameter.
             */
            private String key;

            public String getKey() {
                return key;
            }
        }
    }

    public static class MootCommentResponse extends Response {
        public Data data;

        public static class Data {
            public long commentNo;
        }
    }
}
