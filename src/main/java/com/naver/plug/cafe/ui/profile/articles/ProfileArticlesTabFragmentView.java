/*
 * Shows a profile's article lists as radio-button tabs whose content ProfileTabs switches. The
 * static factories pack the other profile id, writer flag and initially selected tab type into the
 * arguments Bundle. onCreate reads the id and flag back, and onViewCreated builds the tab list
 * from the id. When the SDK config enables profile requests, tab setup waits for the profile info
 * response and may add a streaming tab; otherwise the basic tabs are set up at once. Either way
 * loadData runs only after the tabs are set up.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

public class ProfileArticlesTabFragmentView extends PlugFragmentView {
    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type selectedType) {
        // Passing "-1" stands for no other profile; the value is forwarded unchanged to
        // ProfileTabs.createTabs in onViewCreated.
        return newInstance(context, isWriter, selectedType, "-1");
    }

    public static ProfileArticlesTabFragmentView newInstance(Context context, boolean isWriter, ProfileTab.Type selectedType, String otherProfileId) {
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate and in both tab setup methods,
        // or the values silently come back as null or false.
        args.putString("com.naver.glink.OTHER_PROFILE_ID", otherProfileId);
        args.putBoolean("com.naver.glink.IS_WRITER", isWriter);
        args.putSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE", selectedType);

        ProfileArticlesTabFragmentView fragment = new ProfileArticlesTabFragmentView(context);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Filled from the arguments in onCreate; both stay null and false when no arguments were set.
     */
    private String otherProfileId;
    private boolean isWriter;
    /**
     * Built in onViewCreated and read by the radio listener and findTabId, so it must exist before
     * either setup method runs.
     */
    List<ProfileTab> tabs;

    public ProfileArticlesTabFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        if (getArguments() != null) {
            otherProfileId = getArguments().getString("com.naver.glink.OTHER_PROFILE_ID");
            isWriter = getArguments().getBoolean("com.naver.glink.IS_WRITER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_profile_articles_tab, null, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the profile request or setupTabs so that the listener and the initial tab
        // lookup see the full list.
        tabs = ProfileTabs.createTabs(otherProfileId);
        ScrollListenerLayout listView = (ScrollListenerLayout) view.findViewById(R.id.profile_list_scroll_view);
        listView.setEnable(true);
        listView.setNestedScrollEnable(true);

        // With profile requests on, the tabs stay unconfigured and loadData is deferred until
        // onSuccess; the root view is passed as a ViewGroup because both setup methods search it
        // for the tab layout.
        if (GlinkSdk.getConfig().isProfileRequestEnabled()) {
            ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response result) {
                    setupTabsWithProfile((ViewGroup) view, (Responses.ProfileInfo) result);
                    loadData();
                }
            });
        } else {
            setupTabs((ViewGroup) view);
            loadData();
        }

    }

    private void setupTabs(ViewGroup view) {
        View tabView = view.findViewById(R.id.menu_tab_layout);
        final RadioGroup radioGroup = (RadioGroup) tabView.findViewById(R.id.profile_menu_radio_group);
        final RadioButton writeTab = (RadioButton) tabView.findViewById(R.id.profile_write_tab);
        final RadioButton commentTab = (RadioButton) tabView.findViewById(R.id.profile_comment_tab);
        final RadioButton likeTab = (RadioButton) tabView.findViewById(R.id.profile_like_tab);
        GlinkSdk.getTheme().applyButtonTheme(writeTab, false);
        GlinkSdk.getTheme().applyButtonTheme(commentTab, false);
        GlinkSdk.getTheme().applyButtonTheme(likeTab, false);

        // Only a writer sees the like tab; with isWriter false just the write and comment tabs
        // remain.
        if (!isWriter) likeTab.setVisibility(View.GONE);
        else likeTab.setVisibility(View.VISIBLE);

        // Attached before radioGroup.check below, so the initial check also calls
        // ProfileTabs.showTab and the first tab's content appears.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> ProfileTabs.showTab(tabs, view, checkedId));

        ProfileTab.Type selectedTabType = null;
        if (getArguments() != null)
            selectedTabType = (ProfileTab.Type) getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE");
        // A missing argument or a null type falls back to the write tab's type.
        if (selectedTabType == null) selectedTabType = ProfileTab.Type.WRITE;

        int tabId = ProfileTabs.findTabId(tabs, selectedTabType);
        // A findTabId result of 0 is treated as no match and falls back to the write tab.
        if (tabId == 0) tabId = R.id.profile_write_tab;
        radioGroup.check(tabId);
    }

    /**
     * Same steps as setupTabs, plus the streaming tab, which needs both a live profile and
     * streaming availability; e.g. live true with streaming unavailable hides it.
     */
    private void setupTabsWithProfile(ViewGroup view, Responses.ProfileInfo result) {
        View tabView = view.findViewById(R.id.menu_tab_layout);
        final RadioGroup radioGroup = (RadioGroup) tabView.findViewById(R.id.profile_menu_radio_group);
        final RadioButton writeTab = (RadioButton) tabView.findViewById(R.id.profile_write_tab);
        final RadioButton commentTab = (RadioButton) tabView.findViewById(R.id.profile_comment_tab);
        final RadioButton likeTab = (RadioButton) tabView.findViewById(R.id.profile_like_tab);
        final RadioButton scTab = (RadioButton) tabView.findViewById(R.id.profile_streaming_tab);

        GlinkSdk.getTheme().applyButtonTheme(writeTab, false);
        GlinkSdk.getTheme().applyButtonTheme(commentTab, false);
        GlinkSdk.getTheme().applyButtonTheme(likeTab, false);
        GlinkSdk.getTheme().applyButtonTheme(scTab, false);

        // On a null result only theming is applied: no visibility changes, no listener and no
        // checked tab, while loadData still runs afterwards.
        if (result == null) return;

        if (!isWriter) likeTab.setVisibility(View.GONE);
        else likeTab.setVisibility(View.VISIBLE);

        if (result.live && StreamingAvailability.isAvailable()) scTab.setVisibility(View.VISIBLE);
        else scTab.setVisibility(View.GONE);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> ProfileTabs.showTab(tabs, view, checkedId));

        ProfileTab.Type selectedTabType = null;
        if (getArguments() != null)
            selectedTabType = (ProfileTab.Type) getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE");
        if (selectedTabType == null) selectedTabType = ProfileTab.Type.WRITE;

        int tabId = ProfileTabs.findTabId(tabs, selectedTabType);
        if (tabId == 0) tabId = R.id.profile_write_tab;
        radioGroup.check(tabId);
    }

}
