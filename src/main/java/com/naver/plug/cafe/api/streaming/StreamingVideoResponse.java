package com.naver.plug.cafe.api.streaming;

/**
 * A recorded video: the fields of a live streaming plus its id, length and encoding state.
 */
public class StreamingVideoResponse extends StreamingResponse {
    public String streamingId;
    public long playTime; // seconds
    public boolean encoded;
}
