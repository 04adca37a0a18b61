package com.naver.plug.cafe.ui.profile.articles;

import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.ProfileArticlesFragmentView;
import com.naver.plug.cafe.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.moot.ui.profile.MootProfileArticlesFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tabs of a member's article lists (written, commented, liked, live), shown one at a time in
 * the tab view's content area.
 */
public class ProfileTabs {

	/**
	 * Tabs come in the order write, comment, like, live, and the returned list cannot be changed.
	 */
	public static List<ProfileTab> createTabs(String otherProfileId) {
		List<ProfileTab> tabs = new ArrayList<>();
		tabs.add(new ProfileTab(ProfileTab.Type.WRITE, R.id.profile_write_tab,
				articlesView(otherProfileId, ProfileTab.Type.WRITE)));
		tabs.add(new ProfileTab(ProfileTab.Type.COMMENT, R.id.profile_comment_tab,
				articlesView(otherProfileId, ProfileTab.Type.COMMENT)));
		tabs.add(new ProfileTab(ProfileTab.Type.LIKE, R.id.profile_like_tab,
				articlesView(otherProfileId, ProfileTab.Type.LIKE)));
		tabs.add(new ProfileTab(ProfileTab.Type.STREAMING, R.id.profile_streaming_tab,
				StreamingsFragmentView.newInstance(PostNavigator.getTabsView().getContext(), "-1".equals(otherProfileId) ? null : otherProfileId)));
		return Collections.unmodifiableList(tabs);
	}

	/** A tab's article list: the lounge's in lounge mode, else the cafe's. */
	private static PlugFragmentView articlesView(String profileId, ProfileTab.Type type) {
		return GlinkSdk.isMootMode()
				? MootProfileArticlesFragmentView.newInstance(GlinkSdk.getContext(), profileId, type)
				: ProfileArticlesFragmentView.newInstance(GlinkSdk.getContext(), profileId, type);
	}

	/** Adds (first time) or shows the checked tab's view and hides the others, in one transaction. */
	public static void showTab(List<ProfileTab> tabs, ViewGroup viewGroup, int checkedId) {
		PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
		for (ProfileTab tab : tabs) {
			if (tab.menuId == checkedId) {
				// Also checks the manager by tag, so a view already registered under that tag is
				// only shown, not added twice.
				if (!tab.added && PlugFragmentManager.getInstance().findByTag(tab.type.fragmentTag) == null) {
					tab.added = true;
					transaction.add(tab.fragmentView, tab.type.fragmentTag, viewGroup, R.id.profile_tab_content);
				} else {
					transaction.show(tab.fragmentView);
				}
				// Called on every selection, including re-selecting the current tab, and before
				// the commit.
				tab.fragmentView.onTabSelected();
			} else if (tab.added) {
				transaction.hide(tab.fragmentView);
			}
		}
		// No back-stack entry is pushed, so popping cannot undo a tab switch, and added views
		// belong to the current top.
		transaction.commit();
	}

	/** The radio id of the tab of that type, 0 when there is none. */
	public static int findTabId(List<ProfileTab> tabs, ProfileTab.Type type) {
		for (ProfileTab tab : tabs) {
			if (tab.type == type) {
				return tab.menuId;
			}
		}
		return 0;
	}
}
