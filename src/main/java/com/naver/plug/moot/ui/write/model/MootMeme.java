package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A meme image block of a lounge post.
 */
public class MootMeme {
    /**
     * Held as passed in; the block offers no way to swap its meme.
     */
    public final Post.MemeContent memeContent;

    public MootMeme(Post.MemeContent memeContent) {
        this.memeContent = memeContent;
    }
}
