/*
 * Holds one media tab: its kind, the radio-button id that selects it, its fragment view, and
 * whether that view has been added.
 */
package com.naver.plug.cafe.ui.media.tabs;

import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.core.model.BaseModel;

public class MediaTab extends BaseModel {

	public final Type type;
	public final int menuId;
	public final PlugFragmentView fragmentView;
	public boolean added;

	MediaTab(Type type, int menuId, PlugFragmentView fragmentView) {
		this.type = type;
		this.menuId = menuId;
		this.fragmentView = fragmentView;
	}

	public enum Type {
		PHOTOS,
		VIDEOS,
		NONE;

		public final String fragmentTag;

		Type() {
			// Tag used to find this tab's view in the fragment manager; it differs for each
			// constant.
			this.fragmentTag = name() + ":" + this.getClass().getName();
		}
	}
}
