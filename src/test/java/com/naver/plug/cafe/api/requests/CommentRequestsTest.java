package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.comment.CommentResultResponse;
import com.naver.plug.cafe.api.requests.comment.model.Comment2;
import com.naver.plug.cafe.api.requests.comment.model.CommentPage;
import com.naver.plug.cafe.model.Comment;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** Comments: pages with replies, a comment's replies, the preview, write, delete, translate. */
public class CommentRequestsTest extends AgainstCommunityServer {

    @Test
    public void lastPageHoldsRootCommentsWithTheirReplies() {
        CommentListResponse list = success(CommentRequests.commentList(1, -1));
        CommentPage page = list.result;
        assertTrue(list.success);
        assertEquals(3, page.count.exposeCount);
        assertTrue(page.isFirstPage());
        List<Comment2> parents = page.getParentComments();
        assertEquals(2, parents.size());
        assertEquals(1, parents.get(0).commentNo);
        assertTrue(parents.get(0).isRootComment());
        Comment2 reply = parents.get(0).getReplies().get(0);
        assertTrue(reply.isReply());
        assertEquals("Glad you are here.", reply.getContent());
        assertEquals("2", reply.getMentionedUserIdNo());
        assertEquals("Wanderer", reply.getMentionedUserName());

        CommentListResponse replies = success(CommentRequests.replyList(2, 4, -1));
        assertEquals(4, replies.result.parent.commentNo);
        assertEquals(2, replies.result.commentList.size());

        assertEquals(2, success(CommentRequests.getComments(1)).result.commentList.size());
        assertEquals(404, failure(CommentRequests.commentList(99, -1)).errorCode);
    }

    @Test
    public void writtenCommentsAndRepliesShowInLaterReads() {
        Comment comment = Comment.newComment(-1, 3, -1, null);
        comment.content = "Which key was it?";
        assertTrue(failure(CommentRequests.writeComment(comment)).isLoginError());

        signIn("keeper");
        CommentResultResponse written = success(CommentRequests.writeComment(comment));
        assertEquals("Which key was it?", written.result.comment.getContent());
        assertEquals(1, written.result.count.exposeCount);

        signIn("visitor");
        Comment reply = Comment.newComment(-1, 3, written.result.comment.commentNo, "1", "Keeper");
        reply.content = "The blue one.";
        CommentResultResponse replied = success(CommentRequests.writeComment(reply));
        assertTrue(replied.result.comment.isReply());
        assertEquals(written.result.comment.commentNo, replied.result.parent.commentNo);
        assertEquals("Keeper", replied.result.comment.getMentionedUserName());

        Comment edit = Comment.newComment(replied.result.comment.commentNo, 3, 0, null);
        edit.content = "The blue key.";
        success(CommentRequests.writeComment(edit));

        Comment2 parent = success(CommentRequests.commentList(3, -1)).result.getParentComments().get(0);
        assertEquals(1, parent.replyCount);
        assertEquals("The blue key.", parent.getReplies().get(0).getContent());
    }

    @Test
    public void onlyTheWriterDeletesAComment() {
        signIn("visitor");
        Comment2 keepers = success(CommentRequests.commentList(4, -1)).result.commentList.get(0);
        assertEquals(403, failure(CommentRequests.deleteComment(4, keepers)).errorCode);

        Comment2 own = success(CommentRequests.commentList(1, -1)).result.commentList.get(1);
        CommentResultResponse deleted = success(CommentRequests.deleteComment(1, own));
        assertTrue(deleted.result.comment.isDeleted());
        assertEquals(2, deleted.result.count.exposeCount);
        assertEquals(1, success(CommentRequests.commentList(1, -1)).result.commentList.size());
    }

    @Test
    public void foreignCommentsAreTranslated() {
        Comment2 french = success(CommentRequests.commentList(1, -1)).result.commentList.get(1);
        assertEquals("bonjour tout le monde", french.getTranslationSource());
        assertEquals(Collections.singletonList("[fr] "), french.getTranslationPrefixes());
        Comment2 english = success(CommentRequests.commentList(1, -1)).result.commentList.get(0);
        assertNull(english.getTranslationSource());

        assertEquals("hello all the world", success(CommentRequests.translate(french.getTranslationSource())).result);
        assertFalse(failure(CommentRequests.translate("")).errorMessage.isEmpty());
    }
}
