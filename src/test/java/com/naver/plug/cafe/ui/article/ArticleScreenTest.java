/*
 * Drives the article screen end to end through the shared window-test helpers: it signs in, opens
 * an article by number with PostNavigator, acts on what is shown, and then checks each outcome
 * twice, on screen and by a direct request to the server's article and comment endpoints. The
 * scenarios are a member who likes, translates, comments, deletes and replies on article 1;
 * signing in from the replies page; reporting another member's article; editing and then deleting
 * one's own article; a blank comment; reopening the comment input; and an article deleted before
 * it opens.
 */
package com.naver.plug.cafe.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.comment.CommentListResponse;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An article (like, report, delete, edit) with its comments (write, reply, delete, translate) and replies page. */
public class ArticleScreenTest extends CommunityWindowTest {

    /**
     * Reads an article's comments straight from the server rather than from the list on screen, so
     * each assertion checks what was stored; for article 1 the path is /articles/1/comments.
     */
    private static CommentListResponse comments(int articleId) {
        return request(Request.GET, "/articles/" + articleId + "/comments", null, CommentListResponse.class);
    }

    @Test
    public void aMemberLikesReportsCommentsRepliesAndTranslates() {
        signInAs("keeper");
        PostNavigator.openArticle(1);
        text("Welcome to the cafe");
        text("Read the rules before you post. Be kind to other players.");

        // like: keeper has not liked this article yet
        click(text("Like 1"));
        // The count moving from "Like 1" to "Like 2" shows the click took effect, and the server's
        // likeIt flag for article 1 shows it was stored for this member.
        text("Like 2");
        assertTrue(request(Request.GET, "/articles/1", null, ArticleData.class).likeIt);

        // translate a comment written in French
        click(text(host.getString(R.string.comment_translate)));
        text("[fr] hello all the world");

        // write a comment
        click(view(R.id.comment_write));
        type(R.id.comment_edit, "Read them twice.");
        click(view(R.id.comment_save));
        text("Read them twice.");
        // The comment just written is expected to be the last entry the server returns.
        PostedComment written = last(comments(1));
        assertEquals("Read them twice.", written.getContent());

        // delete it again from its menu
        click(inRow("Read them twice.", R.id.etc_items));
        chooseMenuItem(R.id.contents_delete);
        click(view(R.id.dialog_confirm));
        // Deletion finishes after the confirm, so the test waits until the row's text is gone
        // before it asks the server.
        waitUntil("the comment to go", () -> findText("Read them twice.") == null);
        // Either outcome passes: the server may keep the comment flagged as deleted, or drop it so
        // that the last entry is an earlier comment with a different number.
        assertTrue(last(comments(1)).isDeleted() || last(comments(1)).commentNo != written.commentNo);

        // reply to the first comment: its replies page opens with the input
        click(text("1 replies"));
        text("@Wanderer Glad you are here.");
        click(inRow("Thanks for the welcome!", R.id.comment_reply));
        type(R.id.comment_edit, "See you in game.");
        click(view(R.id.comment_save));
        text("See you in game.");
        // Replies come from their own endpoint under the parent comment, here comment 1 of article
        // 1.
        CommentListResponse replies = request(Request.GET, "/articles/1/comments/1/replies", null, CommentListResponse.class);
        assertEquals("See you in game.", last(replies).getContent());

        // back on the article, the comment counts its new reply
        click(view(R.id.back));
        // The reply count moving from 1 to 2 shows the article refreshed that comment after the
        // replies page closed.
        text("2 replies");
    }

    @Test
    public void signingInFromTheRepliesPageKeepsTheReplies() {
        // No signInAs here, so tapping reply raises a dialog, and its confirm starts sign-in.
        PostNavigator.openArticle(1);
        click(text("1 replies"));
        text("@Wanderer Glad you are here.");
        click(inRow("Thanks for the welcome!", R.id.comment_reply));
        click(view(R.id.dialog_confirm));
        // the new member may not comment yet: the replies page stays, not the article
        click(inRow("Only cafe members can write comments.", R.id.dialog_confirm));
        // The replies page is the ArticleFragmentView that holds a parent comment, which separates
        // it from the article's own view.
        ArticleFragmentView replies = (ArticleFragmentView) find(v -> v instanceof ArticleFragmentView
                && ((ArticleFragmentView) v).hasParentComment());
        List<String> rows = new ArrayList<>();
        // Only PostedComment items are collected, so any other rows the adapter holds are skipped
        // and the parent and its reply are compared in order.
        for (int i = 0; i < replies.getListAdapter().getCount(); i++) {
            if (replies.getListAdapter().getItem(i) instanceof PostedComment) {
                rows.add(((PostedComment) replies.getListAdapter().getItem(i)).getContent());
            }
        }
        assertEquals(Arrays.asList("Thanks for the welcome!", "Glad you are here."), rows);
    }

    @Test
    public void aMemberReportsAnotherMembersArticle() {
        signInAs("keeper");
        PostNavigator.openArticle(4);
        text("Anyone up for a team run?");
        click(inRow("Anyone up for a team run?", R.id.etc_items));
        // Article 4 belongs to another member, so its menu hides delete and offers report.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.contents_delete).isVisible());
        chooseMenuItem(R.id.contents_report);
        click(view(R.id.dialog_confirm));
        // A report ends with a toast, so the wait polls until the latest toast matches the
        // completion string.
        waitUntil("the report", () -> host.getString(R.string.article_report_completed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theWriterEditsThenDeletesTheirArticle() {
        signInAs("keeper");
        PostNavigator.openArticle(2);
        click(inRow("Lighthouse event this weekend", R.id.etc_items));
        chooseMenuItem(R.id.contents_edit);
        // The editor fills in after it loads the article, so the wait needs both the subject field
        // and its prefilled subject.
        waitUntil("the article in the editor", () -> findId(R.id.write_subject) != null
                && "Lighthouse event this weekend".equals(textOf(R.id.write_subject)));
        type(R.id.write_subject, "Lighthouse event next weekend");
        click(view(R.id.write_post));
        text("Lighthouse event next weekend");
        // After the post, the editor is closed and the article shows its new subject.
        assertNull(findId(R.id.write_subject));

        click(inRow("Lighthouse event next weekend", R.id.etc_items));
        chooseMenuItem(R.id.contents_delete);
        click(view(R.id.dialog_confirm));
        waitUntil("the article to close", () -> findText("Lighthouse event next weekend") == null);
        // Once the article is deleted, a request for it is expected to fail.
        assertNotNull(requestFailure("/articles/2"));
    }

    @Test
    public void anEmptyCommentCannotBePosted() {
        signInAs("keeper");
        PostNavigator.openArticle(4);
        text("Anyone up for a team run?");
        click(view(R.id.comment_write));
        type(R.id.comment_edit, "   ");
        // Spaces alone count as empty, so save is disabled. Clicking it anyway must leave article
        // 4 with its single comment.
        assertFalse(view(R.id.comment_save).isEnabled());
        click(view(R.id.comment_save));
        assertEquals(1, comments(4).result.commentList.size());
    }

    @Test
    public void theCommentInputOpensAgainAsOneView() {
        signInAs("keeper");
        PostNavigator.openArticle(4);
        text("Anyone up for a team run?");
        click(view(R.id.comment_write));
        type(R.id.comment_edit, "Count me in too.");
        click(view(R.id.comment_save));
        text("Count me in too.");
        click(view(R.id.comment_write));
        // The input is opened a second time after a save. FragmentView.performCreate removes the
        // child of the last showing before it adds the new one, so exactly one child is expected.
        assertEquals(1, ((ViewGroup) find(v -> v instanceof TextInputFragmentView)).getChildCount());
    }

    @Test
    public void aDeletedArticleShowsTheServersErrorWithRetry() {
        signInAs("keeper");
        // The article is deleted through the API before it opens, so loading it meets the server's
        // error, and the screen shows its error view with a retry button.
        request(Request.POST, "/articles/4/delete", null, com.naver.plug.cafe.api.Responses.AgreementResponse.class);
        PostNavigator.openArticle(4);
        waitUntil("the error view", () -> findId(R.id.fragment_error_view) != null);
        assertNotNull(view(R.id.retry));
    }

    private static PostedComment last(CommentListResponse list) {
        // Takes the final entry of the list; on an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return list.result.commentList.get(list.result.commentList.size() - 1);
    }
}
