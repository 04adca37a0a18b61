/*
 * A page of live-streaming summaries with paging metadata.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of live streamings.
 */
public class StreamingsResponse extends Response {
    /**
     * Empty by default, so an answer without the list shows no rows instead of failing.
     */
    public List<Streaming> streamings = new ArrayList<>();
    public Metadata metadata = new Metadata();

    public static class Streaming {
        public String streamingId;
        public String thumbnailImage;
        public String nickName;
        public String title;
        public int viewCount;
        public int likeCount;
    }

    /**
     * lastStreamingId is the cursor of the next page.
     */
    public static class Metadata {
        public int totalCount;
        /**
         * Defaults to true, so paging stops when the server leaves the flag out.
         */
        public boolean last = true;
        public String lastStreamingId;
    }
}
