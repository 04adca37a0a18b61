package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A poll block of a lounge post.
 */
public class MootPoll {
    /**
     * Read through getPoll(); the reference cannot change after construction.
     */
    private final Post.Content.Poll poll;

    public MootPoll(Post.Content.Poll poll) {
        this.poll = poll;
    }

    public Post.Content.Poll getPoll() {
        return poll;
    }
}
