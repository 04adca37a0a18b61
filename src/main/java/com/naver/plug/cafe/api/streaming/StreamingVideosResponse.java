/*
 * A page of recorded-video summaries, plus paging metadata shaped like the live list's.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of recorded videos. The cursor of the next page is metadata.lastStreamingId.
 */
public class StreamingVideosResponse extends Response {
    public List<StreamingVideo> streamingVideos = new ArrayList<>();
    /**
     * The default Metadata has last set to true, so a response without metadata reads as the final
     * page.
     */
    public Metadata metadata = new Metadata();

    public static class StreamingVideo {
        public String streamingId;
        public String thumbnailImage;
        public String title;
        public String nickName;
        public String createDateTime;
        public long playTime; // seconds
        public int viewCount;
        public int videoLikeCount;
        public boolean encoded;
    }

    /**
     * Reuses the live list's totalCount, last and lastStreamingId fields under this class's own
     * name.
     */
    public static class Metadata extends StreamingsResponse.Metadata {
    }
}
