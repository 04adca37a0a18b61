package com.naver.plug.cafe.ui.write.model;

/**
 * A video part of an article: the video's id and its thumbnail.
 */
public class VideoAttachment {
    /**
     * Both ids are fixed at construction and never change.
     */
    public final String vid;
    public final String thumbnail;

    public VideoAttachment(String vid, String thumbnail) {
        this.vid = vid;
        this.thumbnail = thumbnail;
    }
}
