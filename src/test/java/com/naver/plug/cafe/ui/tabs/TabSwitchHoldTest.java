package com.naver.plug.cafe.ui.tabs;

import static org.junit.Assert.assertEquals;

import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

import org.junit.Test;

import java.util.List;

/** The tab bar holds the navigator while it switches tabs: an open asked for then waits for the next tab's focus. */
public class TabSwitchHoldTest extends CommunityWindowTest {
    private static final String ARTICLE_TEXT = "Watch the clip: the gate opens with the blue key.";

    @Test
    public void anArticleAskedForDuringATabSwitchOpensWhenTheNextTabIsFocused() {
        TabsFragmentView tabs = PostNavigator.getTabsView();
        List<String> backStack = PlugFragmentManager.getInstance().getBackStackNames();
        tabs.findTab(Tab.Type.BANNERS).fragmentView.onTabDeselected();
        PostNavigator.openArticle(3);
        settle();
        assertEquals(backStack, PlugFragmentManager.getInstance().getBackStackNames());

        tabs.findTab(Tab.Type.NOTICE).fragmentView.onTabFocused();
        text(ARTICLE_TEXT);

        // a switch by the tab bar ends with the next tab focused: an article opens at once after it
        clickTab(0);
        PostNavigator.openArticle(3);
        text(ARTICLE_TEXT);
    }
}
