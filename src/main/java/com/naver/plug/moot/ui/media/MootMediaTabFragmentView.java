/*
 * Hosts the media tabs behind a radio group whose buttons switch between tab views managed by
 * MediaTabs. The starting tab comes from the arguments and defaults to photos. After that,
 * selectedTab follows every radio change through onMediaMenuChecked. loadData clears the error and
 * re-checks the selected tab's button; it runs after view creation, after any login event and
 * after a successful join. Selecting the tab again re-checks the button and logs the scene.
 */
package com.naver.plug.moot.ui.media;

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
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.media.tabs.MediaTab;
import com.naver.plug.cafe.ui.media.tabs.MediaTabs;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.widget.MenuRadioButton;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.cafe.util.JackpotLogger;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Media Tab View.
 */
public class MootMediaTabFragmentView extends PlugFragmentView {

    private RadioGroup radioGroup;
    /**
     * Package-private so the static onMediaMenuChecked can update it, which keeps it in step with
     * the checked radio button.
     */
    MediaTab.Type selectedTab;
    /**
     * Tab descriptors that pair each tab type with its radio button id. They are filled in
     * onViewCreated, so both lookup helpers need onViewCreated to have run.
     */
    List<MediaTab> tabs;

    public MootMediaTabFragmentView(Context context) {
        super(context);
    }

    public static MootMediaTabFragmentView newInstance(Context context, MediaTab.Type type) {
        Bundle args = new Bundle();
        args.putSerializable("TAB_TAG", type);

        MootMediaTabFragmentView fragment = new MootMediaTabFragmentView(context);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTabSelected() {
        if (!isAttachedToWindow()) {
            // ignored until the view is attached to a window
            return;
        }

        if (radioGroup != null) {
            radioGroup.check(getRadioIdForTab(selectedTab));
        }
        logTabEnter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_media_tab, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabs = MediaTabs.getTabs();
        selectedTab = (MediaTab.Type) getArguments().getSerializable("TAB_TAG");
        if (selectedTab == null) {
            selectedTab = MediaTab.Type.PHOTOS;
        }

        ScrollListenerLayout scrollView = (ScrollListenerLayout) view.findViewById(R.id.media_list_scroll_view);
        scrollView.setEnable(true);
        scrollView.setNestedScrollEnable(true);

        setupRadioGroup((ViewGroup) view);

        // On the first load no button is checked yet, so checking the selected tab's button fires
        // the change listener, which shows that tab.
        loadData();
    }

    @Override
    public void loadData() {
        hideError();
        updateCheckedTab();
    }

    /*
     * EVENT BUSES
     */

    @Subscribe
    public void onLoginStateChanged(LoginHelper.LoginEvent event) {
        if (event != null) {
            loadData();
        }
    }

    @Subscribe
    public void onCafeJoined(CafeJoinView.CafeJoinEvent event) {
        if (event != null && event.joined) {
            loadData();
        }
    }

    /*
     * Private Methods
     */

    private void updateCheckedTab() {
        // RadioGroup.check fires the change listener only when the checked id changes. When a
        // button is already checked, the selected id may already be the checked one, so refreshTab
        // reloads the tab explicitly.
        if (radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
            // not checked
            radioGroup.check(getRadioIdForTab(selectedTab));
        } else {
            radioGroup.check(getRadioIdForTab(selectedTab));
            MediaTabs.refreshTab(tabs, getRadioIdForTab(selectedTab));
        }
    }

    private void setupRadioGroup(ViewGroup viewGroup) {
        radioGroup = (RadioGroup) viewGroup.findViewById(R.id.media_menu_radio_group);

        RadioButton imageMenu = (RadioButton) viewGroup.findViewById(R.id.media_menu_image);
        MenuRadioButton videoMenu = (MenuRadioButton) viewGroup.findViewById(R.id.media_menu_video);

        GlinkSdk.getTheme().applyTint(imageMenu);
        GlinkSdk.getTheme().applyTint(videoMenu);

        // The listener captures this view and the root view group, so onMediaMenuChecked can show
        // tabs inside that root.
        radioGroup.setOnCheckedChangeListener(MediaTabCheckListener.create(this, viewGroup));
    }

    // switches the shown tab when another media menu is checked
    static void onMediaMenuChecked(MootMediaTabFragmentView view, ViewGroup viewGroup, RadioGroup group, int checkedId) {
        MediaTabs.showTab(view.tabs, viewGroup, checkedId);
        view.selectedTab = view.getTabForRadioId(checkedId);
    }

    /**
     * Finds the radio id for a tab type. It falls back to the image menu id when no tab has that
     * type.
     */
    private int getRadioIdForTab(MediaTab.Type type) {
        for (MediaTab tab : tabs) {
            if (type.equals(tab.type)) {
                return tab.menuId;
            }
        }
        return R.id.media_menu_image;
    }

    /**
     * Reverse lookup from a radio id to a tab type. It falls back to PHOTOS when no tab uses that
     * id.
     */
    private MediaTab.Type getTabForRadioId(int menuId) {
        for (MediaTab tab : tabs) {
            if (menuId == tab.menuId) {
                return tab.type;
            }
        }
        return MediaTab.Type.PHOTOS;
    }

    /**
     * Only the photos and videos tabs log a scene-enter event. Other types and null log nothing.
     */
    private void logTabEnter() {
        if (selectedTab != null) {
            if (selectedTab == MediaTab.Type.PHOTOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_IMAGE_LIST);
            } else if (selectedTab == MediaTab.Type.VIDEOS) {
                JackpotLogger.log(JackpotEvent.SCENE_ENTER.MEDIA_VIDEO_LIST);
            }
        }
    }
}
