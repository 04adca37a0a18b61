/*
 * The polled state of a live streaming: its status code and message, the current viewer count and
 * the title. status() maps the numeric code to a StreamingStatus.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class StreamingPollingResponse extends Response {
    public StreamingStat streamingStatus;
    public Count count;
    public String title;

    public static class StreamingStat {
        public int code;
        public String message;

        /**
         * A code that matches no constant comes back as UNKNOWN.
         */
        public StreamingStatus status() {
            return StreamingStatus.from(code);
        }
    }

    public static class Count {
        public int cv; // current viewers
    }
}
