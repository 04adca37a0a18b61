/*
 * Builds the photo and video tab list and switches which tab's view is visible. showTab runs one
 * fragment-manager transaction per switch. In it the chosen tab's view is added on first use and
 * shown afterwards, and every other view the manager already holds is hidden. refreshTab reloads
 * the chosen tab's data when its view is live.
 */
package com.naver.plug.cafe.ui.media.tabs;

import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.media.AllMediaFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.moot.ui.media.MootAllMediaFragmentView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaTabs {

	/**
	 * Shared by getTabs and MediaTabFactory.getTabTypes; each getTabs call builds a new list
	 * through createTab.
	 */
	private static MediaTabFactory factory = new MediaTabFactory();

	public static List<MediaTab> getTabs() {
		return factory.loadTabs();
	}

	public static void showTab(List<MediaTab> tabs, ViewGroup viewGroup, int checkedId) {
		PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();

		for (MediaTab mediaTab : tabs) {
			// Tabs without a fragment view are skipped entirely, and hide is issued only for views
			// the manager already knows by tag.
			if (mediaTab.fragmentView == null) {
				continue;
			}

			if (mediaTab.menuId == checkedId) {
				// Adds only when neither the added flag nor the manager knows the tag, so a view
				// is not added twice; otherwise it is shown.
				if (!mediaTab.added && PlugFragmentManager.getInstance().findByTag(mediaTab.type.fragmentTag) == null) {
					mediaTab.added = true;
					transaction.add(mediaTab.fragmentView, mediaTab.type.fragmentTag, viewGroup, R.id.media_content);
				} else {
					transaction.show(mediaTab.fragmentView);
				}
				mediaTab.fragmentView.onTabSelected();
			} else if (PlugFragmentManager.getInstance().findByTag(mediaTab.type.fragmentTag) != null) {
				transaction.hide(mediaTab.fragmentView);
			}
		}

		transaction.commit();
	}

	public static void refreshTab(List<MediaTab> tabs, int menuId) {
		for (MediaTab tab : tabs) {
			if (tab.fragmentView == null) {
				continue;
			}
			if (tab.menuId == menuId) {
				PlugFragmentView fragmentView = (PlugFragmentView) PlugFragmentManager.getInstance().findByTag(tab.type.fragmentTag);
				// Reloads the instance registered under the tag, and only when it was added and is
				// attached; the loop stops after the first reload.
				if (tab.added && fragmentView != null && fragmentView.isAttachedToWindow()) {
					fragmentView.loadData();
					break;
				}
			}
		}
	}

	public static class MediaTabFactory {
		/**
		 * The order of this list sets the order of the tabs.
		 */
		static List<MediaTab.Type> getTabTypes() {
			return factory.getTabTypeList();
		}

		List<MediaTab> loadTabs() {
			return createTabs(getTabTypes());
		}

		List<MediaTab> createTabs(List<MediaTab.Type> typeList) {
			List<MediaTab> mediaTabs = new ArrayList<>();

			for (MediaTab.Type type : typeList) {
				mediaTabs.add(createTab(type));
			}

			// Read-only list, so callers cannot add or remove tabs.
			return Collections.unmodifiableList(mediaTabs);
		}

		List<MediaTab.Type> getTabTypeList() {
			return Arrays.asList(MediaTab.Type.PHOTOS, MediaTab.Type.VIDEOS);
		}

		MediaTab createTab(MediaTab.Type type) {
			switch (type) {
				case PHOTOS:
					// Moot mode selects the Moot media view, otherwise the cafe one; both get the
					// all-images menu, and the video case mirrors this with all-videos.
					if (GlinkSdk.isMootMode()) {
						return new MediaTab(type, R.id.media_menu_image, MootAllMediaFragmentView.newInstance(GlinkSdk.getContext(), Menu.allImages(null)));
					} else {
						return new MediaTab(type, R.id.media_menu_image, AllMediaFragmentView.newInstance(GlinkSdk.getContext(), Menu.allImages(null)));
					}

				case VIDEOS:
					if (GlinkSdk.isMootMode()) {
						return new MediaTab(type, R.id.media_menu_video, MootAllMediaFragmentView.newInstance(GlinkSdk.getContext(), Menu.allVideos(null)));
					} else {
						return new MediaTab(type, R.id.media_menu_video, AllMediaFragmentView.newInstance(GlinkSdk.getContext(), Menu.allVideos(null)));
					}

				default:
					// NONE and any other unsupported type throw IllegalArgumentException.
					throw new IllegalArgumentException("지원하지 않는 type 입니다.");
			}
		}
	}
}
