package com.naver.plug.cafe.api.upload;

import com.naver.plug.core.api.Response;

/**
 * Answer of an image upload through the cafe requests: the image's URL.
 */
public class ImageUploadResult extends Response {
    public String url;
}
