/*
 * Holds a comment as Gson reads it from the lounge server and as Parcelable passes it between
 * Android components. commentNo is a Long so that null can mark a comment not yet written, and
 * that null survives parcelling. copyComment gives a separate object for editing. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.moot.model.Post.Post;

/**
 * A comment or reply on a lounge post. A comment without a number is a new one, still to be
 * written; mentionCommentNo names the comment it replies to.
 */
public class Comment implements Parcelable {

    private long loungeNo;
    private long boardNo;
    private long postNo;
    private Long commentNo;
    private long mentionCommentNo;
    private String text;
    private Post.Author author;
    private String createdAt;
    private int replyCount;
    private boolean mine;
    private boolean deleted;
    private boolean forcedDeletion;
    private boolean userDeletion;

    /**
     * Starts a comment on one post with a null commentNo, so isNewComment returns true for it.
     */
    public Comment(int loungeNo, int boardNo, int postNo) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.postNo = postNo;
    }

    public long getLoungeNo() {
        return loungeNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public long getPostNo() {
        return postNo;
    }

    public Long getCommentNo() {
        return commentNo;
    }

    public long getMentionCommentNo() {
        return mentionCommentNo;
    }

    public void setMentionCommentNo(long mentionCommentNo) {
        this.mentionCommentNo = mentionCommentNo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Post.Author getAuthor() {
        return author;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isMine() {
        return mine;
    }

    public boolean isNewComment() {
        return commentNo == null;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isForcedDeletion() {
        return forcedDeletion;
    }

    public boolean isUserDeletion() {
        return userDeletion;
    }

    public void setUserDeletion(boolean userDeletion) {
        this.userDeletion = userDeletion;
    }

    /**
     * Same comment, to be edited without touching the one on screen; the author stays shared.
     */
    public Comment copyComment() {
        // Passes zeros and then overwrites every field, so the constructor arguments have no
        // effect on the copy.
        Comment copy = new Comment(0, 0, 0);
        copy.loungeNo = loungeNo;
        copy.boardNo = boardNo;
        copy.postNo = postNo;
        copy.commentNo = commentNo;
        copy.mentionCommentNo = mentionCommentNo;
        copy.text = text;
        copy.author = author;
        copy.createdAt = createdAt;
        copy.replyCount = replyCount;
        copy.mine = mine;
        copy.deleted = deleted;
        copy.forcedDeletion = forcedDeletion;
        copy.userDeletion = userDeletion;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The author is not parcelled: a parcelled comment only opens its reply thread.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(loungeNo);
        out.writeLong(boardNo);
        out.writeLong(postNo);
        // writeValue and readValue carry a null commentNo as null, so a new comment is still new
        // after a round trip; writeLong could not carry null.
        out.writeValue(commentNo);
        out.writeLong(mentionCommentNo);
        out.writeString(text);
        out.writeString(createdAt);
        out.writeInt(replyCount);
        // The four flags travel as one array and are read back below in the same order: mine,
        // deleted, forcedDeletion, userDeletion.
        out.writeBooleanArray(new boolean[]{mine, deleted, forcedDeletion, userDeletion});
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; author is left null.
     */
    protected Comment(Parcel in) {
        loungeNo = in.readLong();
        boardNo = in.readLong();
        postNo = in.readLong();
        commentNo = (Long) in.readValue(Long.class.getClassLoader());
        mentionCommentNo = in.readLong();
        text = in.readString();
        createdAt = in.readString();
        replyCount = in.readInt();
        // readBooleanArray needs an array of the length that was written, here 4, or it throws.
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        mine = flags[0];
        deleted = flags[1];
        forcedDeletion = flags[2];
        userDeletion = flags[3];
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
