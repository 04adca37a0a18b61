/*
 * Drives the profile tab against the local server through CommunityWindowTest helpers. It covers a
 * member whose server session ended (login prompt, cafe join, then an empty profile) and a member
 * whose join is still pending. For the member's own profile it checks the counts and the paged
 * post and comment lists. Another member's profile, opened from their article, is read-only.
 * Expected counts are read from the server with request(), so the assertions follow the server's
 * data rather than fixed numbers.
 */
package com.naver.plug.cafe.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;


/** The profile tab (logged out, join, pending; own and another member's; counts; article tabs, paged). */
public class ProfileScreenTest extends CommunityWindowTest {
    /**
     * The tab index that clickTab takes for the profile tab.
     */
    private static final int PROFILE_TAB = 0;

    @Test
    public void aMemberWhoseSessionEndedLogsInJoinsAndSeesTheirProfile() {
        signInAs("visitor");
        // The session ends on the server while the app still holds the sign-in, so the tab asks
        // for login.
        request(Request.POST, "/logout", null, Responses.AgreementResponse.class);
        clickTab(PROFILE_TAB);
        text(host.getString(R.string.need_login));

        click(view(R.id.btn_login));
        text(host.getString(R.string.cafe_join_message));
        assertEquals("Security Players", textOf(R.id.cafe_name));

        // Joining gives a fresh profile, with a nickname starting "Guest" and zero posts and
        // comments, and the join button disappears.
        click(view(R.id.btn_join));
        waitUntil("the profile", () -> findId(R.id.header_nickname) != null && textOf(R.id.header_nickname).startsWith("Guest"));
        assertEquals("0", textOf(R.id.article_count));
        assertEquals("0", textOf(R.id.written_comment_count));
        assertNull(findId(R.id.btn_join));
    }

    @Test
    public void aJoinRequestWaitingForApprovalSaysSo() {
        // applicant has a join request waiting for approval, so no profile header shows, only the
        // waiting message.
        signInAs("applicant");
        clickTab(PROFILE_TAB);
        text(host.getString(R.string.waiting_join_apply_message));
        assertNull(findId(R.id.header_nickname));
    }

    @Test
    public void ownProfileCountsAndArticleTabsPageOn() {
        signInAs("keeper");
        // Twelve new posts in menu 4 make more than one page. The profile is fetched after the
        // posts, so its counts include them.
        for (int i = 1; i <= 12; i++) {
            Map<String, String> article = new HashMap<>();
            article.put("menuId", "4");
            article.put("subject", "Team run " + i);
            article.put("content", "Meet at the harbour.");
            request(Request.POST, "/articles", article, Responses.AgreementResponse.class);
        }
        Responses.MemberProfile keeper = request(Request.GET, "/members/me/profile", null, Responses.MemberProfile.class);
        clickTab(PROFILE_TAB);
        waitUntil("Keeper's profile", () -> findText("Keeper") != null);
        assertEquals("Cafe manager", textOf(R.id.header_grade));
        assertEquals(String.valueOf(keeper.count.write), textOf(R.id.article_count));
        assertEquals(String.valueOf(keeper.count.comment), textOf(R.id.written_comment_count));
        assertEquals(String.valueOf(keeper.count.like), textOf(R.id.like_article_count));

        click(view(R.id.profile_articles_post_layout));
        // The adapter always holds one row beyond the articles (count 1 + write). The newest post,
        // "Team run 12", is item 1.
        text(keeper.count.write + " posts");
        // the list asks for the next page itself as soon as its last rows show (when they do depends on the layout)
        ListView list = (ListView) view(android.R.id.list);
        assertEquals("Team run 12", ((Article) list.getAdapter().getItem(1)).subject);

        // Selecting the last row brings it into view, which makes the list ask for the next page.
        // The wait ends when every post is in the adapter.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitUntil("the second page", () -> list.getAdapter().getCount() == 1 + keeper.count.write);

        // The comment tab shows a different ListView. The wait accepts only a list that is not the
        // posts list and holds 1 + comment rows.
        click(view(R.id.profile_comment_tab));
        waitUntil("the commented articles", () -> {
            ListView shown = (ListView) findId(android.R.id.list);
            return shown != null && shown != list && shown.getAdapter().getCount() == 1 + keeper.count.comment;
        });
    }

    @Test
    public void anotherMembersProfileOpensFromTheirArticle() {
        signInAs("keeper");
        // Article 3 is by Wanderer, the visitor account, so tapping the name opens visitor's
        // profile. That profile is compared with /members/visitor/profile.
        PostNavigator.openArticle(3);
        click(text("Wanderer"));
        waitUntil("Wanderer's profile", () -> findId(R.id.header_nickname) != null
                && "Wanderer".equals(textOf(R.id.header_nickname)));
        Responses.MemberProfile wanderer = request(Request.GET, "/members/visitor/profile", null, Responses.MemberProfile.class);
        // Another member's profile has a back button and no nickname setting, and its name header
        // is not clickable.
        assertEquals(String.valueOf(wanderer.count.write), textOf(R.id.article_count));
        assertFalse(findId(R.id.back) == null);
        assertNull(findId(R.id.header_nickname_setting));
        assertFalse(view(R.id.header_mem_name_layout).isClickable());
    }
}
