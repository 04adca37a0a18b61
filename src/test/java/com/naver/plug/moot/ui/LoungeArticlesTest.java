/*
 * Exercises the lounge window's article features end to end against the community server. They
 * include board tabs, the board list, search, the article view with comments and translation,
 * deletion and reporting, likes, votes, comments and the sign-in prompts. UI steps go through the
 * helpers inherited from `LoungeWindowTest`. `post` reads a post directly from the server, so a UI
 * action can be checked against the stored state.
 */
package com.naver.plug.moot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The lounge's article lists, search and article view, through the window. */
public class LoungeArticlesTest extends LoungeWindowTest {

    /** Checks one of the main list's board tabs (a radio button). */
    private static void check(String tab) {
        // The tab is clicked directly rather than through `click`, and then `settle` lets the list
        // reload.
        text(tab).performClick();
        settle();
    }

    /**
     * Asks the server, not the UI, so counts and votes can be checked after UI actions.
     */
    private static Post post(int boardNo, int postNo) {
        return request(Request.GET, "/lounges/1/boards/" + boardNo + "/posts/" + postNo, null,
                MootResponses.MootBoardPostResponse.class).data;
    }

    @Test
    public void mainListTabsFilterTheBoards() {
        clickTab(TAB_ARTICLES);
        text("Welcome to the lounge");
        check("Tips");
        // Waits for the welcome post to leave the list, which shows the Tips filter has been
        // applied.
        waitUntil("the tips board", () -> findText("Welcome to the lounge") == null);
        text("How to open the harbour gate");
    }

    @Test
    public void anArticlesBoardOpensTheBoardsList() {
        clickTab(TAB_ARTICLES);
        check("Events");
        clickText("Lighthouse event: pick the next map");
        // Clicking the board name shown on the article opens that board's list.
        click(text("Events"));
        text("Lighthouse event: pick the next map");
        assertEquals("Events", textOf(R.id.menu_name));
        // The board list shows only Events posts, so the welcome post is gone.
        assertNull(findText("Welcome to the lounge"));
    }

    @Test
    public void aBoardsSearchFindsTheKeywordInTheBoardAndOrderChosenAndOpensAPost() {
        clickTab(TAB_ARTICLES);
        click(view(R.id.menu_list_button));
        clickText("Free talk");
        click(view(R.id.menu_search_button));
        // The search starts scoped to the board that was open.
        assertEquals("Free talk", textOf(R.id.search_board));
        type(R.id.search_edit, "harbour");
        click(view(R.id.search_button));
        // The keyword is not found in Free talk, so the empty-search message appears.
        text(host.getString(R.string.empty_search_articles_message));

        // Widens the board to All and changes the sort order, after which the same keyword finds
        // the harbour post.
        click(view(R.id.search_board));
        clickText("All");
        click(view(R.id.search_sort));
        clickText(host.getString(R.string.search_correct));
        click(view(R.id.search_button));
        clickText("How to open the harbour gate");
        text("Watch the clip: the gate opens with the blue key.");
    }

    @Test
    public void articleShowsBlocksCommentsAndReplies() {
        clickTab(TAB_ARTICLES);
        clickText("Welcome to the lounge");
        text("Read the rules before you post. Be kind to other players.");
        text("bonjour tout le monde");
        click(inRow("bonjour tout le monde", R.id.comment_replies));
        text("Glad you are here.");
    }

    @Test
    public void articleAndCommentTranslate() {
        clickTab(TAB_ARTICLES);
        clickText("Welcome to the lounge");
        // the post's title translates the post
        waitUntil("the post's head", () -> find(v -> v.getId() == R.id.title && v.hasOnClickListeners()) != null);
        click(find(v -> v.getId() == R.id.title && v.hasOnClickListeners()));
        text("welcome all the world");
        // The row's own translate button translates just that comment.
        click(inRow("bonjour tout le monde", R.id.comment_translate));
        text("hello all the world");
    }

    @Test
    public void theWriterDeletesTheirPostAndAnotherMemberReportsOne() {
        signInAs("keeper");
        clickTab(TAB_ARTICLES);
        check("All");
        clickText("Welcome to the lounge");
        // The article's menu button is the `etc_items` view that has a click listener.
        click(find(v -> v.getId() == R.id.etc_items && v.hasOnClickListeners()));
        chooseMenuItem(R.id.contents_delete);
        click(view(R.id.dialog_confirm));
        // Once deleted, reading the post fails, which `requestFailure` reports as non-null.
        waitUntil("the post to go", () -> requestFailure("/lounges/1/boards/1/posts/1") != null);
        waitUntil("the list without it", () -> findText("Welcome to the lounge") == null);

        clickText("Anyone up for a team run?");
        // The menu button is taken from the row of this post, not from another row.
        click(inRow("Anyone up for a team run?", R.id.etc_items));
        chooseMenuItem(R.id.contents_report);
        click(view(R.id.dialog_confirm));
        // A report completes with a toast rather than a change in the list.
        waitUntil("the report", () -> host.getString(R.string.article_report_completed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMemberLikesAndVotes() {
        signInAs("visitor");
        clickTab(TAB_ARTICLES);
        check("Events");
        clickText("Lighthouse event: pick the next map");
        // The like button shows the formatted count, going from 0 to 1.
        click(text(host.getString(R.string.like_count_format, 0)));
        text(host.getString(R.string.like_count_format, 1));
        // The server now stores one like for post 2 on board 2.
        assertEquals(1, post(2, 2).getLikeCount());

        // The post's second content block is the poll, read from the server so its current counts
        // are used.
        Post.Content.Poll poll = (Post.Content.Poll) post(2, 2).getContents().get(1).getContent();
        Post.Content.Poll.Subject second = poll.getSubjects().get(1);
        // The second subject's button is found by its current count, and after the vote it shows
        // one more.
        click(text(host.getString(R.string.vote_subject_format, second.getText(), second.getVoteCount())));
        text(host.getString(R.string.vote_subject_format, second.getText(), second.getVoteCount() + 1));
        poll = (Post.Content.Poll) post(2, 2).getContents().get(1).getContent();
        assertTrue(poll.getSubjects().get(1).isVoted());
    }

    @Test
    public void aMemberWritesAndEditsAComment() {
        signInAs("visitor");
        clickTab(TAB_ARTICLES);
        check("Events");
        clickText("Lighthouse event: pick the next map");
        text("Where is the lighthouse?");
        click(view(R.id.comment_write));
        type(R.id.comment_edit, "Pick the cliffs.");
        click(view(R.id.comment_save));
        text("Pick the cliffs.");

        click(inRow("Pick the cliffs.", R.id.etc_items));
        chooseMenuItem(R.id.contents_edit);
        type(R.id.comment_edit, "Pick the cliffs, please.");
        click(view(R.id.comment_save));
        text("Pick the cliffs, please.");
    }

    @Test
    public void aSignedOutVisitorLogsInToCommentAndGetsTheInput() {
        clickTab(TAB_ARTICLES);
        clickText("Welcome to the lounge");
        click(view(R.id.comment_write));
        // Confirms the sign-in dialog, after which the comment input is expected to appear.
        click(view(R.id.dialog_confirm));
        waitUntil("the comment input", () -> findId(R.id.comment_edit) != null);
        // The like count stays at 1, so signing in did not change the post.
        assertEquals(1, post(1, 1).getLikeCount());
    }

    @Test
    public void aSignedOutVisitorIsAskedToLogInToLike() {
        clickTab(TAB_ARTICLES);
        clickText("Welcome to the lounge");
        // Clicking like while signed out shows the sign-in prompt and leaves the count at 1.
        click(text(host.getString(R.string.like_count_format, 1)));
        text(host.getString(R.string.need_login));
        assertEquals(1, post(1, 1).getLikeCount());
    }
}
