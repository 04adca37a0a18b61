package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

/**
 * A post to write (post number 0) or to edit; once written the post holds the numbers the
 * server gave it.
 */
public class PostingStepData extends StepBaseData {
    private final Post post;
    private boolean modified;

    public PostingStepData(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModify() {
        return modified;
    }

    /**
     * Narrowed to int, so this only holds while the post number fits in an int.
     */
    public int getArticleNo() {
        return (int) post.getPostNo();
    }

    /** The post's photos, videos and other attached blocks. */
    public int getAttachmentCount() {
        // Every block that is not a text block counts once, whatever its kind.
        int count = 0;
        for (Post.Content content : post.getContents()) {
            if (!(content instanceof Post.TextContent)) {
                count++;
            }
        }
        return count;
    }
}
