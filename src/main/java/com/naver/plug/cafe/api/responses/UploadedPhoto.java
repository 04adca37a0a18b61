package com.naver.plug.cafe.api.responses;

import com.naver.plug.core.api.Response;

/**
 * Answer of a photo upload for a post: the photo's URL and size.
 */
public class UploadedPhoto extends Response {
    public String url;
    /**
     * Both stay 0 when the answer gives no size.
     */
    public int width;
    public int height;
}
