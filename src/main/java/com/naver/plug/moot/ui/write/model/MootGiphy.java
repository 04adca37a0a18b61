package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * An animated (GIPHY) image block of a lounge post.
 */
public class MootGiphy {
    /**
     * Public and final: the block's content is fixed once the block is built.
     */
    public final Post.GiphyContent giphyContent;

    public MootGiphy(Post.GiphyContent giphyContent) {
        this.giphyContent = giphyContent;
    }
}
