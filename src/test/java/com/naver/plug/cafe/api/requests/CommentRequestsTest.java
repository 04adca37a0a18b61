/*
 * Checks that the comment list of article 1 parses into two parent comments whose first reply is
 * flagged as a reply, and that an unknown article reaches the listener as an error.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;

import org.junit.Test;

import java.util.List;

/** CommentRequests: an article's comments with their replies, read and parsed; an error reaches the listener. */
public class CommentRequestsTest extends AgainstCommunityServer {

    @Test
    public void anArticlesCommentsAreReadAndAnErrorReachesTheListener() {
        CommentListResponse list = success(CommentRequests.commentList(1, -1));
        List<PostedComment> parents = list.result.getParentComments();
        assertEquals(2, parents.size());
        assertTrue(parents.get(0).getReplies().get(0).isReply());
        // Article 99 is expected not to exist on the server, so the test asserts only that an
        // error arrives.
        failure(CommentRequests.commentList(99, -1));
    }
}
