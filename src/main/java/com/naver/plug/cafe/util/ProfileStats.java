/*
 * One process-wide holder of the last loaded profile's user number and its post, comment and like
 * counts. The setters and getters do no checking or synchronisation, so readers see whatever was
 * last set, or zeros before anything is set.
 */
package com.naver.plug.cafe.util;

/**
 * The counts of the member's profile last loaded, kept for the profile's article tabs.
 */
public class ProfileStats {
    private static final ProfileStats INSTANCE = new ProfileStats();

    /**
     * Says whose counts these are; compare it with the member being shown before using the counts.
     */
    private int userNo;
    private int postCount;
    private int commentCount;
    private int likeCount;

    public static ProfileStats getInstance() {
        return INSTANCE;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
