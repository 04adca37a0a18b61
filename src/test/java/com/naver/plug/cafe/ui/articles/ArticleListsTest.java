package com.naver.plug.cafe.ui.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.widget.HorizontalListView;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import server.CommunityServer;

/** The articles tab (notice/event/tip/all, popular strip), one menu, paging, search. */
public class ArticleListsTest extends CommunityWindowTest {
    /**
     * Index passed to clickTab; the profile tests use 0 and the media tests 2.
     */
    private static final int ARTICLES_TAB = 3;

    /** Checks a menu button (the list header holds them, so a click would go to the header row). */
    private static void check(int radioId) {
        view(radioId).performClick();
        settle();
    }

    /** The menu named in the list row of that article; null when the list has no such row. */
    private static String menuOfRow(String subject) {
        // The text lookup runs first so inRow is only asked about a row that is on screen; a
        // missing article gives null.
        View menu = findText(subject) == null ? null : inRow(subject, R.id.menu_name);
        return menu == null ? null : ((TextView) menu).getText().toString();
    }

    @Test
    public void theMenuButtonsSwitchTheListAndThePopularStripOpensAnArticle() {
        clickTab(ARTICLES_TAB);
        // The tab opens on the notice menu: the notice row shows, and the Free talk article does
        // not.
        assertEquals("Notice", menuOfRow("Welcome to the cafe"));
        assertNull(findText("Photo diary"));

        check(R.id.articles_menu_tip);
        // The tip list comes from the server after the check, so this waits instead of reading the
        // rows at once.
        waitUntil("the tips", () -> "Tips".equals(menuOfRow("How to open the harbour gate")));
        assertNull(menuOfRow("Welcome to the cafe"));
        check(R.id.articles_menu_all_article);
        assertEquals("Free talk", menuOfRow("Photo diary"));

        HorizontalListView popular = (HorizontalListView) view(R.id.popular_list);
        // Read before the click so the wait below can look for the same subject on the opened
        // article.
        String subject = ((PopularArticlesAdapter.Item) popular.getItemAtPosition(0)).article.subject;
        click(((ViewGroup) popular.getChildAt(0)).getChildAt(0));
        waitUntil("the popular article", () -> findId(R.id.comment_write) != null && findText(subject) != null);
    }

    @Test
    public void aRefreshThatFailsStopsTheSpinner() {
        clickTab(ARTICLES_TAB);
        text("Welcome to the cafe");
        ArticlesMainFragmentView articles = (ArticlesMainFragmentView) find(v -> v instanceof ArticlesMainFragmentView);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(R.id.swipe_refresh_layout);
        CommunityServer.stop();
        // Set by hand so the assertion proves that the failed load, with the server stopped, turns
        // the spinner off.
        refresh.setRefreshing(true);
        articles.loadData();
        text(host.getString(R.string.network_error));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void oneMenuPagesOn() {
        signInAs("keeper");
        // 25 newer posts push "Photo diary" past the first page, so it shows only once the next
        // page has loaded.
        for (int i = 1; i <= 25; i++) {
            Map<String, String> article = new HashMap<>();
            article.put("menuId", "4");
            article.put("subject", "Team run " + i);
            article.put("content", "Meet at the harbour.");
            request(Request.POST, "/articles", article, Responses.AgreementResponse.class);
        }
        clickTab(ARTICLES_TAB);
        click(view(R.id.menu_list_button));
        clickText("Free talk");
        waitUntil("the one menu", () -> findId(R.id.menu_name) != null && "Free talk".equals(textOf(R.id.menu_name)));
        ListView list = (ListView) view(android.R.id.list);
        int firstPage = list.getAdapter().getCount();
        // Selecting the last row is what makes the list ask for the next page.
        list.setSelection(firstPage - 1);
        waitUntil("the next page", () -> list.getAdapter().getCount() > firstPage);
        text("Photo diary");
    }

    @Test
    public void aMenusSearchFindsItsArticlesSaysWhenThereAreNoneAndOpensOne() {
        clickTab(ARTICLES_TAB);
        click(view(R.id.menu_list_button));
        clickText("Tips");
        click(view(R.id.menu_search_button));
        // "Photo diary" is in Free talk
        type(R.id.search_text, "diary");
        click(view(R.id.search_button));
        // A menu's search covers only that menu, so a word from a Free talk article finds nothing
        // in Tips.
        text(host.getString(R.string.empty_search_articles_message));

        type(R.id.search_text, "harbour");
        click(view(R.id.search_button));
        clickText("How to open the harbour gate");
        text("Watch the clip: the gate opens with the blue key.");
    }
}
