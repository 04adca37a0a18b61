package com.naver.plug.cafe.api.requests.comment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments (oldest first) or of one comment's replies (then parent is that comment).
 */
public class CommentPage {
    public PostedComment parent;
    public CommentCount count;
    /**
     * Starts as an empty list rather than null.
     */
    public List<PostedComment> commentList = new ArrayList<>();
    public PageModel pageModel = new PageModel();

    public static class PageModel {
        public int page;
        /** the page before this one, 0 when this is the first */
        public int prevPage;
        public int lastPage;
    }

    /** The root comments of this page, each with its replies. */
    public List<PostedComment> getParentComments() {
        List<PostedComment> parents = new ArrayList<>();
        for (PostedComment comment : commentList) {
            // Replies in the flat list are skipped; callers reach them only through each root's
            // getReplies().
            if (comment.isRootComment()) {
                parents.add(comment);
            }
        }
        return parents;
    }

    /** The page to load for the comments before this page. */
    public int getCursor() {
        // A prevPage of 0 means there are no earlier comments, so check isFirstPage before loading
        // more.
        return pageModel.prevPage;
    }

    public boolean isFirstPage() {
        return pageModel.prevPage == 0;
    }
}
