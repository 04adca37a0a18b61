package com.naver.plug.cafe.api.video;

import com.naver.plug.core.api.Response;

/**
 * Play page of a recorded video: its address and the mode the page is shown in, the code of the
 * video's StreamingStatus.
 */
public class VideoInfoResponse extends Response {
    public String url;
    /**
     * StreamingStatus.from(mode) turns this into a status; codes the enum does not list give
     * UNKNOWN.
     */
    public int mode;

    public String getUrl() {
        return url;
    }

    public int getMode() {
        return mode;
    }
}
