package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A link preview (snippet) block of a lounge post.
 */
public class MootSnippet {
    /**
     * The link preview as passed in; getSnippet() hands back this same object.
     */
    private final Post.Content.Snippet snippet;

    public MootSnippet(Post.Content.Snippet snippet) {
        this.snippet = snippet;
    }

    public Post.Content.Snippet getSnippet() {
        return snippet;
    }
}
