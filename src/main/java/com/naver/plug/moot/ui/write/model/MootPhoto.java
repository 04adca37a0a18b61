package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A photo block of a lounge post.
 */
public class MootPhoto {
    /**
     * The photo content as passed in, fixed for the life of the block.
     */
    public final Post.PhotoContent photoObject;

    public MootPhoto(Post.PhotoContent photoObject) {
        this.photoObject = photoObject;
    }
}
