/*
 * Hosts the photo and video media tabs behind a radio group. The starting kind arrives as a bundle
 * argument and defaults to photos. It is kept in selectedType as the user switches, and each
 * switch goes through MediaTabs.showTab. After a successful profile request the remembered tab is
 * checked again, and login or cafe-join events send that request again.
 */
package com.naver.plug.cafe.ui.media.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MediaTabFragmentView extends PlugFragmentView {

	/**
	 * Built afresh in onViewCreated; getMenuId and getTypeByMenuId loop over it, so they must not
	 * run before that.
	 */
	List<MediaTab> tabs;
	MediaTab.Type selectedType;
	private RadioGroup radioGroup;

	public MediaTabFragmentView(Context context) {
		super(context);
	}

	/**
	 * The type is stored under "TAB_TAG", the key onViewCreated reads back; a null type ends up as
	 * PHOTOS there.
	 */
	public static MediaTabFragmentView newInstance(Context context, MediaTab.Type type) {
		final Bundle args = new Bundle();
		args.putSerializable("TAB_TAG", type);

		MediaTabFragmentView mediaTabFragmentView = new MediaTabFragmentView(context);
		mediaTabFragmentView.setArguments(args);
		return mediaTabFragmentView;
	}

	@Override
	public void onAttach() {
		super.onAttach();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onTabSelected() {
		// Does nothing while detached. Checking the button for selectedType shows that tab through
		// the radio group's listener, then the scene is logged.
		if (!isAttachedToWindow()) {
			return;
		}

		if (radioGroup != null) {
			radioGroup.check(getMenuId(selectedType));
		}

		trackScene();
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_media_tab, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabs = MediaTabs.getTabs();

		// A missing argument yields null, so the photo tab is the default.
		selectedType = (MediaTab.Type) getArguments().getSerializable("TAB_TAG");
		if (selectedType == null) {
			selectedType = MediaTab.Type.PHOTOS;
		}

		ScrollListenerLayout scrollListenerLayout = (ScrollListenerLayout) view.findViewById(R.id.media_list_scroll_view);
		scrollListenerLayout.setEnable(true);
		scrollListenerLayout.setNestedScrollEnable(true);

		setupViews((ViewGroup) view);

		loadData();
	}

	@Override
	public void loadData() {
		// On success the error panel is hidden and the remembered tab is checked or refreshed; on
		// failure showError picks the login, logout or retry variant from the error.
		ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
			@Override
			public void onSuccess(Response response) {
				hideError();
				restoreCheckedTab();
			}

			@Override
			public void onFailure(PlugError error) {
				showError(error);
			}
		});
	}

	/**
	 * Delivered only while attached, since the base class registers with the event bus in onAttach
	 * and unregisters in onDetach.
	 */
	@Subscribe
	public void onLoginEvent(LoginHelper.LoginEvent loginEvent) {
		if (loginEvent != null) {
			loadData();
		}
	}

	@Subscribe
	public void onCafeJoinEvent(CafeJoinView.CafeJoinEvent cafeJoinEvent) {
		// Reloads only when the cafe was actually joined; other join events are ignored.
		if (cafeJoinEvent != null && cafeJoinEvent.joined) {
			loadData();
		}
	}

	private void setupViews(ViewGroup view) {
		radioGroup = (RadioGroup) view.findViewById(R.id.media_menu_radio_group);

		final RadioButton photoRadioButton = (RadioButton) view.findViewById(R.id.media_menu_image);
		final MenuRadioButton videoRadioButton = (MenuRadioButton) view.findViewById(R.id.media_menu_video);

		GlinkSdk.getTheme().applyButtonTheme(photoRadioButton, false);
		GlinkSdk.getTheme().applyButtonTheme(videoRadioButton, false);

		// The tab is shown before selectedType is updated; the view passed in serves as the
		// container when a tab's view is added for the first time.
		radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
			MediaTabs.showTab(tabs, view, checkedId);
			selectedType = getTypeByMenuId(checkedId);
		});
	}

	private void restoreCheckedTab() {
		// When nothing is checked yet, checking fires the listener, which adds and shows the tab.
		// When the same button is already checked, RadioGroup.check does not fire the listener, so
		// refreshTab reloads that tab's data instead.
		if (radioGroup.getCheckedRadioButtonId() == -1) {
			radioGroup.check(getMenuId(selectedType));
		} else {
			radioGroup.check(getMenuId(selectedType));
			MediaTabs.refreshTab(tabs, getMenuId(selectedType));
		}
	}

	/**
	 * Falls back to the photo button when no tab has the type, for example NONE.
	 */
	private int getMenuId(MediaTab.Type type) {
		for (MediaTab mediaTab : tabs) {
			if (type.equals(mediaTab.type)) {
				return mediaTab.menuId;
			}
		}

		return R.id.media_menu_image;
	}

	/**
	 * Ids that match no tab, such as -1 after the group is cleared, map to PHOTOS.
	 */
	private MediaTab.Type getTypeByMenuId(int checkedId) {
		for (MediaTab mediaTab : tabs) {
			if (checkedId == mediaTab.menuId) {
				return mediaTab.type;
			}
		}

		return MediaTab.Type.PHOTOS;
	}

	/**
	 * NONE logs no scene.
	 */
	private void trackScene() {
		if (selectedType != null) {
			if (selectedType == MediaTab.Type.PHOTOS) {
				JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
			} else if (selectedType == MediaTab.Type.VIDEOS) {
				JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
			}
		}
	}

}
