package com.naver.plug.cafe.api.upload;

import com.naver.plug.core.api.Response;

/**
 * Answer of an image upload: where the image is now served.
 */
public class ImageUploadResponse extends Response {
    public String imagePath;
}
