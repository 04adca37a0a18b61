package com.naver.plug.cafe.ui.profile.articles;

import com.naver.plug.cafe.ui.parent.PlugFragmentView;

/**
 * One tab of a member's article lists: its type, the radio button that selects it and its view.
 */
public class ProfileTab {

	public final Type type;
	public final int menuId;
	public final PlugFragmentView fragmentView;
	/**
	 * Set by ProfileTabs.showTab the first time the view is added.
	 */
	public boolean added;

	ProfileTab(Type type, int menuId, PlugFragmentView fragmentView) {
		this.type = type;
		this.menuId = menuId;
		this.fragmentView = fragmentView;
	}

	public enum Type {
		WRITE("write"),
		COMMENT("comment"),
		LIKE("like"),
		STREAMING("live");

		private final String typeName;
		public final String fragmentTag;

		Type(String typeName) {
			this.typeName = typeName;
			// For example, STREAMING gets the tag "plug.sdk.profile.live".
			this.fragmentTag = "plug.sdk.profile." + typeName;
		}

		/** The type as the server names it. */
		public String getTypeName() {
			return typeName;
		}
	}
}
