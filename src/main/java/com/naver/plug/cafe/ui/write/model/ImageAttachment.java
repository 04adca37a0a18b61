package com.naver.plug.cafe.ui.write.model;

/**
 * An image part of an article: its address once uploaded (or shown), and while writing the local
 * file it was picked as.
 */
public class ImageAttachment {
    /**
     * Null until set; only the address is given at construction.
     */
    public String imageUrl;
    public String localPath;

    public ImageAttachment(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
