package com.naver.plug.cafe.api.streaming;

/**
 * State of a live streaming or a video, as the server sends it by code.
 */
public enum StreamingStatus {
    UNKNOWN(-1),
    LIVE(1),
    STOP(2),
    PUBLISH_DROPPED(3),
    VOD_GENERATE_FAILED(4),
    BLOCK_STREAMING(5),
    BLOCK_VIDEO(6),
    INVALID_KEY_FRAME_INTERVAL(7),
    ENCODING(8),
    VIDEO(9),
    DELETED_VIDEO(10);

    public final int code;

    StreamingStatus(int code) {
        this.code = code;
    }

    /**
     * Searches values() in order; any code not listed, such as 0, gives UNKNOWN. Codes must stay
     * unique, since the first match wins.
     */
    public static StreamingStatus from(int code) {
        for (StreamingStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
