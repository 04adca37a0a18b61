/*
 * Builds the tab bar's tabs. getTabTypes gives the order of types, and getTabsOfTypes turns each
 * type into a Tab with an icon and a new view. The live tab is added only on request, just before
 * profile; getTabs never asks for it. Articles, media and profile take their moot variants when
 * the SDK is in moot mode, checked each time a view is made.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticlesMainFragmentView;
import com.naver.plug.cafe.ui.banner.BannersFragmentView;
import com.naver.plug.cafe.ui.media.tabs.MediaTab;
import com.naver.plug.cafe.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.profile.ProfileMainFragmentView;
import com.naver.plug.cafe.ui.streaming.streamings.StreamingsFragmentView;
import com.naver.plug.moot.ui.articles.MootArticlesMainFragmentView;
import com.naver.plug.moot.ui.media.MootMediaTabFragmentView;
import com.naver.plug.moot.ui.profile.MootProfileMainFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tab bar's tabs: home banners, articles, media, profile, and the live list when live.
 */
public class TabManager {
	/**
	 * Every tab view is created with this context.
	 */
	private final Context context;

	public TabManager(Context context) {
		this.context = context;
	}

	/**
	 * The order is fixed: banners, notice, all media, streaming when live, then profile; live true
	 * gives five types, false four.
	 */
	public List<Tab.Type> getTabTypes(boolean live) {
		List<Tab.Type> types = new ArrayList<>();
		types.add(Tab.Type.BANNERS);
		types.add(Tab.Type.NOTICE);
		types.add(Tab.Type.ALL_MEDIA);
		if (live) {
			types.add(Tab.Type.STREAMING);
		}
		types.add(Tab.Type.PROFILE);
		return types;
	}

	public List<Tab> getTabs() {
		// No live tab here.
		return getTabsOfTypes(getTabTypes(false));
	}

	public List<Tab> getTabsOfTypes(List<Tab.Type> types) {
		List<Tab> tabs = new ArrayList<>();
		for (Tab.Type type : types) {
			// Each call makes new views, so calling it twice gives two separate sets of tabs.
			tabs.add(new Tab(type, getIcon(type), createView(type)));
		}
		return tabs;
	}

	private int getIcon(Tab.Type type) {
		switch (type) {
			case BANNERS:
				return R.drawable.tab_home;
			case NOTICE:
				return R.drawable.tab_articles;
			case ALL_MEDIA:
				return R.drawable.tab_media;
			case STREAMING:
				return R.drawable.tab_live;
			default:
				// PROFILE and any type without a case get the profile icon.
				return R.drawable.tab_profile;
		}
	}

	private PlugFragmentView createView(Tab.Type type) {
		// Read on each call, so a change of mode affects the views made after it.
		boolean moot = GlinkSdk.isMootMode();
		switch (type) {
			case BANNERS:
				return BannersFragmentView.newInstance(context);
			case NOTICE:
				return moot ? MootArticlesMainFragmentView.newInstance(context, 0) : ArticlesMainFragmentView.newInstance(context, 0);
			case ALL_MEDIA:
				return moot ? MootMediaTabFragmentView.newInstance(context, MediaTab.Type.PHOTOS)
						: MediaTabFragmentView.newInstance(context, MediaTab.Type.PHOTOS);
			case STREAMING:
				return StreamingsFragmentView.newInstance(context, null);
			case PROFILE:
				return moot ? MootProfileMainFragmentView.create(context) : ProfileMainFragmentView.create(context);
			default:
				// A type with no case gets a null view in its Tab.
				return null;
		}
	}
}
