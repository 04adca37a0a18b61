/*
 * Holds the live list, the video list and the popular streamers; isEmpty checks only the first
 * two.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the live and video lists, with the popular streamers.
 */
public class StreamingHomeResponse extends Response {
    /**
     * Initialised, so isEmpty needs no null check on a freshly built instance.
     */
    public StreamingsResponse live = new StreamingsResponse();
    public StreamingVideosResponse vod = new StreamingVideosResponse();
    public StreamingMembers popularStreamer;

    /**
     * True only when both lists are empty; popular streamers don't count.
     */
    public boolean isEmpty() {
        return live.streamings.isEmpty() && vod.streamingVideos.isEmpty();
    }

    public static class StreamingMembers {
        public List<Streamer> streamers = new ArrayList<>();
    }

    public static class Streamer {
        public String streamerId;
        public String nickName;
        public String profileImageUrl;
        public boolean live;
    }
}
