/*
 * Exercises the lounge window's media grid and viewer, video playback, the banner, the profile
 * with its counts and lists, profile editing and logout, and the lounge info screen. It runs
 * against the community server through the helpers inherited from `LoungeWindowTest`. Video tests
 * accept either a playing or an encoding state, and they confirm the mobile data dialog whenever
 * it appears.
 */
package com.naver.plug.moot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.login.MootLoginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The lounge's media grid and viewer, profile, profile lists, profile edit and info, through the window. */
public class LoungeMediaAndProfileTest extends LoungeWindowTest {

    /**
     * Waits for the cell because the grid fills in only after its request returns.
     */
    private static View firstCell(int id) {
        waitUntil("a media cell", () -> findId(id) != null);
        return findId(id);
    }

    @Test
    public void mediaGridOpensTheViewerAndAPhotosPost() {
        clickTab(TAB_MEDIA);
        click(firstCell(R.id.thumbnail_image));
        assertNotNull(view(R.id.full_image));
        click(view(R.id.close));
        // Closing removes the full image view from the window.
        assertNull(findId(R.id.full_image));

        // A photo cell's subject opens the post the photo belongs to.
        click(firstCell(R.id.subject));
        text("Welcome to the lounge");
    }

    @Test
    public void aVideoPlaysFromItsPlayKeyAndSources() {
        clickTab(TAB_MEDIA);
        // Switches the grid to videos; `settle` lets the new list load.
        view(R.id.media_menu_video).performClick();
        settle();
        click(firstCell(R.id.thumbnail_image));
        // the viewer's current page is the one whose thumbnail plays
        waitUntil("the current video page", () -> find(v -> v.getId() == R.id.video_thumb && v.hasOnClickListeners()) != null);
        click(find(v -> v.getId() == R.id.video_thumb && v.hasOnClickListeners()));
        // The mobile data dialog may or may not appear, so it is confirmed only if present.
        if (find(v -> v.getId() == R.id.btn_confirm) != null) {
            click(find(v -> v.getId() == R.id.btn_confirm));
        }
        // Playback has started once the clickable thumbnail is gone; an encoding video shows its
        // own layout instead.
        waitUntil("the video playing or encoding", () -> find(v -> v.getId() == R.id.video_encoding_layout) != null
                || find(v -> v.getId() == R.id.video_thumb && v.hasOnClickListeners()) == null);
    }

    @Test
    public void aVideoBannerPlaysInTheViewer() {
        View banner = text("Harbour gate clip");
        // The text view may not take clicks itself, so the loop climbs to the nearest parent that
        // does.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        click(banner);
        waitUntil("the banner's video page", () -> find(v -> v.getId() == R.id.video_view) != null);
        // the banner plays at once, after the mobile data question
        click(find(v -> v.getId() == R.id.btn_confirm));
        waitUntil("the video playing", () -> find(v -> v.getId() == R.id.video_thumb && v.hasOnClickListeners()) == null);
    }

    @Test
    public void aNewMemberLogsInFromTheProfileAndSeesIt() {
        clickTab(TAB_PROFILE);
        text(host.getString(R.string.need_login));
        click(view(R.id.btn_login));
        // A member signing in for the first time is expected to get a nickname beginning with
        // `Guest`.
        waitUntil("the new member's profile", () -> findId(R.id.header_nickname) != null
                && textOf(R.id.header_nickname).startsWith("Guest"));
        assertEquals("0", textOf(R.id.article_count));
    }

    @Test
    public void profileShowsTheMembersCountsAndLists() {
        signInAs("visitor");
        clickTab(TAB_PROFILE);
        waitUntil("the member's name", () -> findId(R.id.header_nickname) != null
                && "Wanderer".equals(textOf(R.id.header_nickname)));
        // The visitor has written 2 posts and liked 1 on the fixture server.
        waitUntil("the counts", () -> "2".equals(textOf(R.id.article_count)));
        assertEquals("1", textOf(R.id.like_article_count));

        click(view(R.id.profile_articles_post_layout));
        text("How to open the harbour gate");
        text("Anyone up for a team run?");
        // The like tab lists the posts the member liked, which includes the welcome post.
        view(R.id.profile_like_tab).performClick();
        settle();
        text("Welcome to the lounge");
    }

    @Test
    public void profilePostsListEachPostOnce() {
        signInAs("visitor");
        clickTab(TAB_PROFILE);
        waitUntil("the counts", () -> findId(R.id.article_count) != null && "2".equals(textOf(R.id.article_count)));
        click(view(R.id.profile_articles_post_layout));
        text("Anyone up for a team run?");
        settle();
        // `find` is used only to walk the views: the predicate counts matching texts and returns
        // false, so every view is visited.
        int[] rows = {0};
        find(v -> {
            if (v instanceof TextView && "Anyone up for a team run?".equals(((TextView) v).getText().toString())) rows[0]++;
            return false;
        });
        assertEquals(1, rows[0]);
    }

    @Test
    public void profileEditOffersTheLoungeAndLogsOut() {
        signInAs("visitor");
        clickTab(TAB_PROFILE);
        waitUntil("the member's name", () -> findId(R.id.header_nickname) != null
                && "Wanderer".equals(textOf(R.id.header_nickname)));
        click(view(R.id.header_mem_name_layout));
        // the nickname can't be edited here: the lounge's own profile page is offered
        click(view(R.id.nickname));
        click(view(R.id.dialog_confirm));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened URL ends with the signed-in member's user number.
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/lounges/1/users/" + MootLoginManager.getUserNo()));

        click(view(R.id.btn_logout));
        click(view(R.id.dialog_confirm));
        // Logout is done once `MootLoginManager` no longer reports a signed-in user.
        waitUntil("the logout", () -> !MootLoginManager.isLoggedIn());
        assertNull(findId(R.id.btn_logout));
    }

    @Test
    public void infoShowsTheLounge() {
        clickText(host.getString(R.string.cafe_info));
        waitUntil("the lounge's name", () -> findId(R.id.cafe_name) != null && "Security Lounge".equals(textOf(R.id.cafe_name)));
        assertEquals("The lounge of the players of Security: news, events, tips and clips.", textOf(R.id.cafe_info));
        click(view(R.id.close));
        // Closing the info screen removes the lounge name view.
        assertFalse(findId(R.id.cafe_name) != null);
    }
}
