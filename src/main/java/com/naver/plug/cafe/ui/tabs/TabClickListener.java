package com.naver.plug.cafe.ui.tabs;

import android.view.View;

/**
 * A click on a tab bar item selects that item's tab.
 */
class TabClickListener implements View.OnClickListener {
	private final Tab tab;

	private TabClickListener(Tab tab) {
		this.tab = tab;
	}

	/**
	 * Each call builds a new listener bound to the given tab.
	 */
	static View.OnClickListener create(TabsFragmentView.TabViewHolder holder, Tab tab) {
		return new TabClickListener(tab);
	}

	@Override
	public void onClick(View v) {
		// Selects by the tab's type, not by the view that was clicked.
		PostNavigator.selectTab(tab.type);
	}
}
