/*
 * Models a lounge post as Gson reads and writes it: keys and counts, the author and viewer, and a
 * list of content blocks. Each block is a Content subclass whose generic argument is the shape of
 * its "content". ContentAdapter, attached to Content by @JsonAdapter, reads a block's "type" first
 * and then lets Gson fill the matching subclass, and writes a block through its concrete class.
 * Setters cover the numbers, title and comment count; isNew tells photos not yet uploaded from
 * uploaded ones, and a poll keeps the member's vote on its subjects.
 */
package com.naver.plug.moot.model.Post;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.naver.plug.moot.model.comment.PhotoMetadata;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A lounge post: its keys, author, counts and the ordered content blocks (text, photo, video,
 * meme, giphy, poll, link snippet). The same shape is read from the server and sent to it when
 * writing or editing.
 */
public class Post {

    private long postNo;
    private long boardNo;
    private long loungeNo;
    private String boardName;
    private String title;
    private Author author;
    private String createdAt;
    private int commentCount;
    private int readCount;
    private int likeCount;
    /**
     * Starts empty, so a post whose JSON has no "contents" key returns an empty list; an explicit
     * JSON null still replaces it.
     */
    private List<Content> contents = new ArrayList<>();
    private Viewer viewer;

    public long getPostNo() {
        return postNo;
    }

    public void setPostNo(long postNo) {
        this.postNo = postNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(long boardNo) {
        this.boardNo = boardNo;
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public void setLoungeNo(long loungeNo) {
        this.loungeNo = loungeNo;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Author getAuthor() {
        return author;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<Content> getContents() {
        return contents;
    }

    public Viewer getViewer() {
        return viewer;
    }

    /**
     * The writer of a post or a comment.
     */
    public static class Author {
        private long userNo;
        private String userName;
        private int level;
        private String userTitle;
        private boolean displayLevel;
        private String profileImageUrl;
        private int staffType;

        public long getUserNo() {
            return userNo;
        }

        public String getUserName() {
            return userName;
        }

        public int getLevel() {
            return level;
        }

        public String getUserTitle() {
            return userTitle;
        }

        public boolean isDisplayLevel() {
            return displayLevel;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public int getStaffType() {
            return staffType;
        }
    }

    /**
     * What the signed-in member did on the post.
     */
    public static class Viewer {
        /**
         * Null when the JSON has no "emotion" or holds a name other than LIKE, since Gson's enum
         * reading maps unknown names to null.
         */
        private EMOTION emotion;

        public EMOTION getEmotion() {
            return emotion;
        }

        public enum EMOTION {
            LIKE
        }
    }

    /**
     * One block of a post, stored as {"type": ..., "content": ...}. A type this client doesn't
     * know is kept as NOT_SUPPORTED.
     */
    @JsonAdapter(ContentAdapter.class)
    public abstract static class Content<T> {

        /**
         * Names match the JSON "type" strings that classOf switches on; NOT_SUPPORTED has no case
         * there and is reached only through the default branch.
         */
        public enum TYPE {
            TEXT, PHOTO, VIDEO, MEME, GIPHY, POLL, SNIPPET, NOT_SUPPORTED
        }

        /**
         * Set by Gson from the block's "type" when a block is read, and by the subclass
         * constructor when a block is built in code.
         */
        private TYPE type;
        /**
         * Gson resolves T from the subclass, for example String for TextContent and Content.Photo
         * for PhotoContent, so "content" is parsed into that shape.
         */
        private T content;

        Content(TYPE type, T content) {
            this.type = type;
            this.content = content;
        }

        public TYPE getContentType() {
            return type;
        }

        public T getContent() {
            return content;
        }

        public static class Photo {
            private String imageUrl;
            private PhotoMetadata metadata;

            public Photo(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setMetadata(PhotoMetadata metadata) {
                this.metadata = metadata;
            }

            /**
             * A photo still at a local path has not been uploaded yet.
             */
            public boolean isNew() {
                return imageUrl != null && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://");
            }
        }

        /**
         * Shares Photo's image URL, metadata and isNew check; only the block type that carries it
         * differs.
         */
        public static class Meme extends Photo {
            public Meme(String imageUrl) {
                super(imageUrl);
            }
        }

        public static class Giphy extends Photo {
            public Giphy(String imageUrl) {
                super(imageUrl);
            }
        }

        public static class Video {
            private String videoId;
            private String imageUrl;

            public String getVideoId() {
                return videoId;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }

        public static class Poll {
            private long pollNo;
            private String title;
            private List<Subject> subjects = new ArrayList<>();

            public long getPollNo() {
                return pollNo;
            }

            public String getTitle() {
                return title;
            }

            public List<Subject> getSubjects() {
                return subjects;
            }

            /**
             * Flips the member's vote on one subject; the count is changed by the caller.
             */
            public void toggleMyVote(long subjectNo) {
                // Walks all subjects without stopping at the first match, so subjects sharing a
                // number all flip, and an unknown number changes nothing.
                for (Subject subject : subjects) {
                    if (subject.subjectNo == subjectNo) {
                        subject.voted = !subject.voted;
                    }
                }
            }

            public static class Subject {
                private long subjectNo;
                private String text;
                private int voteCount;
                private boolean voted;

                public long getSubjectNo() {
                    return subjectNo;
                }

                public String getText() {
                    return text;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                public void setVoteCount(int voteCount) {
                    this.voteCount = voteCount;
                }

                public boolean isVoted() {
                    return voted;
                }
            }
        }

        public static class Snippet {
            private String url;
            private String title;
            private String description;
            private String imageUrl;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }

    public static class TextContent extends Content<String> {
        /**
         * Builds a text block in code; written through ContentAdapter it becomes
         * {"type":"TEXT","content":text}.
         */
        public TextContent(String text) {
            super(Content.TYPE.TEXT, text);
        }
    }

    public static class PhotoContent extends Content<Content.Photo> {
        public PhotoContent(Content.Photo photo) {
            super(Content.TYPE.PHOTO, photo);
        }
    }

    public static class VideoContent extends Content<Content.Video> {
        /**
         * Content starts null; when ContentAdapter asks Gson for a VIDEO block, Gson calls this
         * no-argument constructor and then sets type and content from the JSON. The meme, giphy,
         * poll and snippet classes below work the same way.
         */
        VideoContent() {
            super(Content.TYPE.VIDEO, null);
        }
    }

    public static class MemeContent extends Content<Content.Meme> {
        MemeContent() {
            super(Content.TYPE.MEME, null);
        }
    }

    public static class GiphyContent extends Content<Content.Giphy> {
        GiphyContent() {
            super(Content.TYPE.GIPHY, null);
        }
    }

    public static class PollContent extends Content<Content.Poll> {
        PollContent() {
            super(Content.TYPE.POLL, null);
        }
    }

    public static class SnippetContent extends Content<Content.Snippet> {
        SnippetContent() {
            super(Content.TYPE.SNIPPET, null);
        }
    }

    public static class NotSupportedContent extends Content<Object> {
        /**
         * Returned by ContentAdapter without reading the block, so an unknown block keeps null
         * content and is written back with type NOT_SUPPORTED.
         */
        NotSupportedContent() {
            super(Content.TYPE.NOT_SUPPORTED, null);
        }
    }

    /**
     * Picks the content class by the block's "type"; writes a block back by its own class.
     */
    static class ContentAdapter implements JsonDeserializer<Content>, JsonSerializer<Content> {

        @Override
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            JsonElement type = object.get("type");
            // A missing "type" becomes "" and falls to the default case; for example
            // {"type":"STICKER"} or a block with no type yields NotSupportedContent.
            Class<? extends Content> contentClass = classOf(type == null ? "" : type.getAsString());
            if (contentClass == NotSupportedContent.class) {
                return new NotSupportedContent();
            }
            // Asking for the concrete subclass reaches Gson's field-by-field reading, because
            // @JsonAdapter sits on Content and is not inherited; asking for Content here would
            // call this adapter again.
            return context.deserialize(object, contentClass);
        }

        @Override
        public JsonElement serialize(Content src, Type typeOfSrc, JsonSerializationContext context) {
            // Serializing by src.getClass() likewise goes past this adapter, so a TextContent
            // writes its "type" and "content" fields directly.
            return context.serialize(src, src.getClass());
        }

        private static Class<? extends Content> classOf(String type) {
            // Matching is exact and case-sensitive, so "photo" falls to the default case.
            switch (type) {
                case "TEXT":
                    return TextContent.class;
                case "PHOTO":
                    return PhotoContent.class;
                case "VIDEO":
                    return VideoContent.class;
                case "MEME":
                    return MemeContent.class;
                case "GIPHY":
                    return GiphyContent.class;
                case "POLL":
                    return PollContent.class;
                case "SNIPPET":
                    return SnippetContent.class;
                default:
                    return NotSupportedContent.class;
            }
        }
    }
}
