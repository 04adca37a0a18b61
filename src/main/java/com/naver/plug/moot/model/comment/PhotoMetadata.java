package com.naver.plug.moot.model.comment;

/**
 * Size of an uploaded photo, sent with the post that shows it.
 */
public class PhotoMetadata {
    /**
     * Fixed once made. A different size needs a new object.
     */
    public final int width;
    public final int height;

    public PhotoMetadata(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
