/*
 * Builds and runs the tab bar of the plug UI. On first creation initTabs builds the tab list,
 * either immediately or after a profile request that decides whether the live tab set applies, and
 * then opens the StartTo target. showTab switches content in one fragment transaction, adding each
 * fragment when first needed, and fires the deselect, select and focus callbacks. Badge flags live
 * on the Tab objects and reach the screen only when updateTabStates rebinds the TabViewHolders
 * kept in each item's tag. Lounge changes and refreshTabs rebuild the list through replaceTabs,
 * which keeps an attached banner tab, and `tabs` can be null until built, which is why findTab
 * checks it.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.alarm.LiveAlarmController;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.ui.widget.progress.PlugProgressbar;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.RecentBoardStore;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TabsFragmentView extends PlugFragmentView {
    /**
     * Type last passed through showTab, null before the first switch; bind marks its item
     * activated and showTab deselects it on the next switch.
     */
    private Tab.Type selectedTabType;
    /**
     * True only when the tab list came from a successful profile response; refreshTabs rebuilds
     * only while this is false and then sets it, so it rebuilds at most once per load.
     */
    private boolean tabsLoaded;

    private ViewGroup tabsView;
    private PlugProgressbar progressBar;

    /**
     * Null until built; setupTabs falls back to PostNavigator.getTabs(), and replaceTabs stores an
     * unmodifiable list.
     */
    private List<Tab> tabs;

    private StartTo startTo;

    public TabsFragmentView(Context context) {
        super(context);
    }

    public static TabsFragmentView newInstance(Context context, StartTo startTo) {
        TabsFragmentView tabsView = new TabsFragmentView(context);

        Bundle args = new Bundle();
        // Same key that onCreate reads back.
        args.putParcelable("com.naver.glink.ARG_START_TO", startTo);
        tabsView.setArguments(args);

        return tabsView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            startTo = arg.getParcelable("com.naver.glink.ARG_START_TO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_tabs, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabsView = (ViewGroup) view.findViewById(R.id.tabs_view);
        progressBar = (PlugProgressbar) view.findViewById(R.id.tab_progress);

        // When state is being restored the tabs are not built here; the SDK's restore hook is
        // called instead.
        if (savedInstanceState != null) {
            GlinkSdk.onRestoreInstance(getContext());
        } else {
            initTabs();
        }
    }

    /**
     * The tab is selected before the content is opened, so the opened screen belongs to the tab
     * StartTo names; types without a case only select the tab.
     */
    private void openStartTo(StartTo startTo) {
        selectTabType(startTo.tabType);

        switch (startTo.type) {
            case ARTICLE:
                PostNavigator.openArticle(startTo.articleId);
                break;
            case WRITE:
                // A new write starts from -1 and the requested menu id.
                PostNavigator.openWriteWithOptions(WritingArticle.create(-1, startTo.writeMenuId).build(), true, false);
                break;
            case MENU:
                PostNavigator.openArticles(startTo.menuId, false, true);
                break;
            case ALL_VIDEOS:
                PostNavigator.openAllMedia(Menu.allVideos(null));
                break;
            case ALL_IMAGES:
                PostNavigator.openAllMedia(Menu.allImages(null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivated() {
        super.onActivated();

        // refresh new icon
        loadTabsFromServer();
    }

    /**
     * Badge refresh: the notice badge is shown when the last check is older than the newer of the
     * event and notice update times, e.g. checked 1000, event 900, notice 1200 gives max 1200 >
     * 1000, so it shows. The streaming badge follows whether the latest live alarm has expired.
     */
    void loadTabsFromServer() {
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                Tab noticeTab = findTab(Tab.Type.NOTICE);
                // A response that is not ProfileInfo, or a list without a notice tab, leaves the
                // notice badge as it was.
                if ((response instanceof Responses.ProfileInfo) && noticeTab != null) {
                    Responses.ProfileInfo info = (Responses.ProfileInfo) response;
                    long lastShownIconTimestamp = RecentBoardStore.getNoticeCheckedTime(getContext());
                    noticeTab.showNewIcon = (lastShownIconTimestamp < Math.max(info.eventUpdateTimestamp, info.noticeUpdateTimestamp));
                }

                Tab streamingTab = findTab(Tab.Type.STREAMING);
                if (streamingTab != null) {
                    streamingTab.showNewIcon = !LiveAlarmController.isLatestMessageExpired();
                }

                // Changed flags reach the screen only through this rebind.
                updateTabStates();
            }
        });
    }

    /**
     * Without RTMP the default tab list is built at once and marked not loaded. Otherwise a
     * profile request picks the live or regular tab set; on failure it falls back to the same
     * default path. Each branch hides the progress bar and opens StartTo after building.
     */
    private void initTabs() {
        showProgress();
        if (!StreamingAvailability.isRtmpAvailable()) {
            hideProgress();

            tabsLoaded = false;
            setupTabs(tabsView);

            openStartTo(startTo);
        } else {
            ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    hideProgress();

                    tabsLoaded = true;

                    // Live needs both the profile's live flag and RTMP availability, checked again
                    // at response time.
                    boolean isLive = response instanceof Responses.ProfileInfo && ((Responses.ProfileInfo) response).live
                            && StreamingAvailability.isRtmpAvailable();
                    GlinkSdk.setLive(getContext(), isLive);
                    // Set before setupTabs, so setupTabs uses this list rather than the default
                    // one.
                    tabs = PostNavigator.getTabsOfTypes(PostNavigator.getTabTypes(isLive));
                    setupTabs(tabsView);

                    openStartTo(startTo);
                }


                @Override
                public void onFailure(PlugError error) {
                    hideProgress();

                    tabsLoaded = false;
                    setupTabs(tabsView);

                    openStartTo(startTo);
                }
            });
        }
    }

    /**
     * isLive is computed first but used only after the guard. The method does nothing once a
     * successful list is in place, for a null response, or before the tabs exist; otherwise it
     * swaps in the live or regular set, reloads an attached banner tab, rebuilds the bar and
     * reopens StartTo.
     */
    void refreshTabs(Response response) {
        boolean isLive = (response instanceof Responses.ProfileInfo)
                && ((Responses.ProfileInfo) response).live
                && StreamingAvailability.isRtmpAvailable();
        if (tabsLoaded || response == null || tabs == null) {
            return;
        }
        tabsLoaded = true;

        // The type list is copied before use, so the list returned by getTabTypes is not the one
        // passed on.
        replaceTabs(PostNavigator.getTabsOfTypes(new ArrayList<>(PostNavigator.getTabTypes(isLive))));

        for (Tab tab : tabs) {
            if (tab.fragmentView == null || !tab.fragmentView.isAttachedToWindow()) {
                continue;
            }

            // Only the banner tab is reloaded, because it is the one tab replaceTabs carries over
            // with its existing fragment.
            if (tab.type == Tab.Type.BANNERS) {
                tab.fragmentView.loadData();
            }
        }

        GlinkSdk.setLive(getContext(), isLive);
        // setupTabs only appends items, so the old ones are removed first to avoid a doubled bar.
        tabsView.removeAllViews();
        setupTabs(tabsView);

        openStartTo(startTo);
    }

    /**
     * Requires `tabs` to be non-null. In one transaction every old tab's fragment is removed
     * except an attached banner tab; in the new list the entry of the banner type is swapped for
     * that old banner object, so its fragment and attached flag carry over while every other entry
     * is new.
     */
    void replaceTabs(List<Tab> contents) {
        List<Tab> resultTabs = new ArrayList<>();

        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();

        Tab bannerTab = null;
        for (Tab tab : tabs) {
            if (tab.attached && tab.type == Tab.Type.BANNERS) {
                bannerTab = tab;
            } else {
                transaction.remove(tab.fragmentView);
            }
        }
        for (Tab tab : contents) {
            // A match means this entry is also of the BANNERS type.
            if (bannerTab != null && bannerTab.type == tab.type) {
                tab = bannerTab;
            }

            resultTabs.add(tab);
        }

        transaction.commit();

        // Unmodifiable, so later code can change a tab's flags but cannot add or remove tabs.
        tabs = Collections.unmodifiableList(resultTabs);
    }

    private void setupTabs(ViewGroup container) {
        container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));

        // Reached when initTabs took the no-RTMP or failure path, where no list was chosen.
        if (tabs == null) {
            tabs = PostNavigator.getTabs();
        }

        // 탭 사이즈 조절
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // Only one dimension of the bar is set from the display config: width in landscape, height
        // in portrait.
        if (GlinkSdk.isLandscape()) {
            layoutParams.width = GlinkSdk.getDisplayConfig().tabWidth;
        } else {
            layoutParams.height = GlinkSdk.getDisplayConfig().tabHeight;
        }
        container.setLayoutParams(layoutParams);

        // One item per tab, each sized tabWidth by tabHeight; the holder goes into the item's tag
        // so updateTabStates can find it later.
        for (Tab tab : tabs) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, container, false);
            View imageView = item.findViewById(R.id.image_view);
            item.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2));
            GlinkSdk.getTheme().applyTint(imageView);

            TabViewHolder tabHolder = new TabViewHolder(tab.type, item);
            tabHolder.bind(tab);

            item.setTag(tabHolder);

            int itemWidth = GlinkSdk.getDisplayConfig().tabWidth;
            int itemHeight = GlinkSdk.getDisplayConfig().tabHeight;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    itemWidth,
                    itemHeight
            );
            container.addView(item, params);
        }
    }

    /**
     * Rebinds every item whose tag holds a holder, using the current Tab of the holder's type, so
     * flag and selection changes become visible.
     */
    private void updateTabStates() {
        for (int i = 0; i < tabsView.getChildCount(); i++) {
            View view = tabsView.getChildAt(i);
            if (view.getTag() instanceof TabViewHolder) {
                TabViewHolder tabHolder = (TabViewHolder) view.getTag();
                tabHolder.bind(findTab(tabHolder.type));
            }
        }
    }

    public void selectTabType(Tab.Type tabType) {
        showTab(findTab(tabType));
    }


    /**
     * The progress bar, keyboard and navigator's first child are cleared before the null check, so
     * they are cleared even when no tab is shown.
     */
    private void showTab(Tab tab) {
        hideProgress();
        hideKeyboard();
        PostNavigator.popFirstChild();

        // Unknown types and tabs without content change neither the selection nor the fragments.
        if (tab == null || tab.fragmentView == null) {
            return;
        }

        PlugFragmentManager.Transaction transaction = PlugFragmentManager.getInstance().beginTransaction();
        for (Tab tempTab : tabs) {
            if (tempTab.fragmentView == null) {
                continue;
            }

            if (tempTab.equals(tab)) {
                // Either the attached flag or an existing fragment under the tag means show rather
                // than add, so the same tag is not added twice; a first visit adds the fragment
                // into the content container.
                if (tempTab.attached || PlugFragmentManager.getInstance().findByTag(tempTab.type.fragmentTag) != null) {
                    transaction.show(tempTab.fragmentView);
                } else {
                    tempTab.attached = true;
                    transaction.add(tempTab.fragmentView, tempTab.type.fragmentTag, this, R.id.tab_contents);
                }
            } else {
                // Tabs whose fragments were never added are skipped, since there is nothing to
                // hide.
                if (PlugFragmentManager.getInstance().findByTag(tempTab.type.fragmentTag) != null) {
                    transaction.hide(tempTab.fragmentView);
                }
            }
        }
        transaction.commit();

        // selectedTabType still holds the previous type here, so the old tab is deselected before
        // the new one is selected; reselecting the same tab fires both.
        Tab currentTab = findTab(selectedTabType);
        if (currentTab != null) {
            currentTab.fragmentView.onTabDeselected();
        }

        tab.fragmentView.onTabSelected();

        // Opening the notice tab records the check time that loadTabsFromServer later compares
        // against, and clears the badge at once.
        if (Tab.Type.NOTICE.equals(tab.type)) {
            RecentBoardStore.setNoticeCheckedTime(getContext(), System.currentTimeMillis());
            tab.showNewIcon = false;
        }

        // Set before updateTabStates so the activated state moves to the new item.
        selectedTabType = tab.type;

        updateTabStates();
        // The switch is done: focusing the new tab releases the navigator held on deselect.
        tab.fragmentView.onTabFocused();
    }

    /**
     * Returns the first tab of the type, or null when there is none (also while the tabs are not
     * built yet: the badge refresh of onActivated can be answered before the tab bar's request).
     */
    Tab findTab(Tab.Type tabType) {
        if (tabs == null) {
            return null;
        }
        for (Tab tab : tabs) {
            if (tab.type == tabType) {
                return tab;
            }
        }

        return null;
    }

    public Tab.Type getSelectedTabType() {
        return selectedTabType;
    }

    /**
     * Ties one tab bar item view to a tab type; the constructor sizes the icon and badge once, and
     * bind refreshes state.
     */
    class TabViewHolder {
        final Tab.Type type;
        final View itemView;
        final ImageView iconView;
        final ImageView newIconView;

        TabViewHolder(Tab.Type type, View itemView) {
            this.type = type;
            this.itemView = itemView;

            iconView = (ImageView) itemView.findViewById(R.id.image_view);
            // Whatever setViewSize does, the icon's layout params are then overwritten with a
            // square of the smaller tab dimension, e.g. 60 by 48 gives 48 by 48.
            GlinkSdk.getDisplayConfig().setViewSize(iconView,
                    19,
                    19
            );
            int iconWidth = GlinkSdk.getDisplayConfig().tabWidth;
            int iconheight = GlinkSdk.getDisplayConfig().tabHeight;
            iconView.getLayoutParams().width = Math.min(iconWidth, iconheight);
            iconView.getLayoutParams().height = Math.min(iconWidth, iconheight);

            newIconView = (ImageView) itemView.findViewById(R.id.new_icon);
            // The live tab's badge uses the live tag at 24 by 14 and the others the new tag at 14
            // by 14. Padding and margins depend on orientation; the third margin is 4 dp in
            // landscape for both, and 6 dp or 16 dp in portrait.
            if (Tab.Type.STREAMING.equals(type)) {
                newIconView.setImageResource(R.drawable.cf_blt_tag_live);

                GlinkSdk.getDisplayConfig().setViewSize(newIconView,
                        24,
                        14
                );
                if (GlinkSdk.isLandscape()) {
                    List<Integer> paddingArray = Arrays.asList(
                            10,
                            11
                    );
                    DisplayUtils.setPadding(newIconView, paddingArray);
                    DisplayUtils.setMargins(
                            newIconView,
                            0,
                            DisplayUtils.dpToPx(6.0F),
                            DisplayUtils.dpToPx(4.0F),
                            0
                    );
                } else {
                    List<Integer> paddingArray = Arrays.asList(
                            11,
                            11
                    );
                    DisplayUtils.setPadding(newIconView, paddingArray);
                    DisplayUtils.setMargins(
                            newIconView,
                            0,
                            DisplayUtils.dpToPx(6.0F),
                            DisplayUtils.dpToPx(6.0F),
                            0
                    );
                }
            } else {
                newIconView.setImageResource(R.drawable.cf_blt_tag_new);

                GlinkSdk.getDisplayConfig().setViewSize(newIconView,
                        14,
                        14
                );
                if (GlinkSdk.isLandscape()) {
                    List<Integer> paddingArray = Arrays.asList(
                            10,
                            11
                    );
                    DisplayUtils.setPadding(newIconView, paddingArray);
                    DisplayUtils.setMargins(
                            newIconView,
                            0,
                            DisplayUtils.dpToPx(6.0F),
                            DisplayUtils.dpToPx(4.0F),
                            0
                    );
                } else {
                    List<Integer> paddingArray = Arrays.asList(
                            11,
                            11
                    );
                    DisplayUtils.setPadding(newIconView, paddingArray);
                    DisplayUtils.setMargins(
                            newIconView,
                            0,
                            DisplayUtils.dpToPx(6.0F),
                            DisplayUtils.dpToPx(16.0F),
                            0
                    );
                }
            }

        }

        /**
         * A tab of another type is ignored, so a holder keeps its own type's state. A NONE tab
         * hides both icons and gets no click listener.
         */
        void bind(Tab tab) {
            if (tab.type != type) {
                return;
            }
            if (tab.type == Tab.Type.NONE) {
                iconView.setVisibility(View.GONE);
                newIconView.setVisibility(View.GONE);

                return;
            }

            // A new click listener is set on each bind, so it refers to the Tab object passed most
            // recently.
            itemView.setActivated(type == selectedTabType);
            itemView.setOnClickListener(TabClickListener.create(this, tab));

            iconView.setImageResource(tab.iconResId);
            newIconView.setVisibility(tab.showNewIcon ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * The progress bar exists only after onViewCreated; before that, showing and hiding do
     * nothing.
     */
    void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only results tagged "CHANNELS_DIALOG_TAG": the channel list is fetched, a
     * confirmation is shown, and the lounge switch runs only when the user confirms.
     */
    @Subscribe
    public void onItemsDialogResult(final ItemsDialogFragmentView.ItemClickEvent event) {
        if (TextUtils.equals(event.tag, "CHANNELS_DIALOG_TAG")) {
            ApiRequests.forMootChannelsRequest.execute(
                    getContext(),
                    new RequestListener<MootResponses.MootLoungesResponse>() {
                        @Override
                        public void onSuccess(
                                final MootResponses.MootLoungesResponse response) {
                            AlertDialogFragmentView.confirm(getContext(),
                                    getStringById(R.string.menu_change_channel)
                            )
                                    .setListener(new AlertDialogFragmentView.DialogListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog,
                                                int which) {
                                            // With a default channel, the position just past the
                                            // last lounge selects it, e.g. 3 lounges: positions 0
                                            // to 2 pick lounges and 3 picks the default. It stores
                                            // -1 and switches with "ko".
                                            if (GlinkSdk.getConfig().hasDefaultChannel()
                                                    && event.position == response.data.size()) {
                                                LoginPreferences.saveLoungeNo(GlinkSdk.getContext(), -1);
                                                GlinkSdk.getConfig().setLoungeNo(-1);

                                                switchLounge("ko", -1);
                                            } else {
                                                int position = event.position;

                                                Lounge selectedLounge = response.data.get(position);
                                                // Choosing the current lounge again does nothing;
                                                // otherwise the new number is saved to preferences
                                                // and config before the switch request.
                                                boolean changed = selectedLounge.loungeNo != GlinkSdk
                                                        .getConfig().getLoungeNo();
                                                if (changed) {
                                                    LoginPreferences.saveLoungeNo(GlinkSdk.getContext(), (int) selectedLounge.loungeNo);
                                                    GlinkSdk.getConfig()
                                                            .setLoungeNo((int) selectedLounge.loungeNo);
                                                    switchLounge(
                                                            selectedLounge.langCode,
                                                            (int) selectedLounge.loungeNo
                                                    );
                                                }
                                            }
                                        }
                                    })
                                    .show();
                        }
                    }
            );
        }
    }


    /**
     * Loads the chosen lounge; on success it rebuilds the tabs as refreshTabs does, then resets
     * the request state, re-registers live alarms for the new live flag, refreshes badges and
     * returns to the banner tab. On failure only a toast appears and the tabs stay as they were.
     */
    private void switchLounge(String langCode, int loungeNo) {
        ApiRequests.requestLoungeInfo(getContext(), langCode, loungeNo, new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                // success
                boolean isLive = (response instanceof Responses.ProfileInfo)
                        && ((Responses.ProfileInfo) response).live
                        && StreamingAvailability.isRtmpAvailable();

                // Unlike refreshTabs, no tabsLoaded guard applies here, so every successful switch
                // rebuilds the bar.
                List<Tab.Type> tabTypes = new ArrayList<>(PostNavigator.getTabTypes(isLive));
                replaceTabs(PostNavigator.getTabsOfTypes(tabTypes));

                for (Tab tab : tabs) {
                    if (tab.fragmentView == null || !tab.fragmentView.isAttachedToWindow()) {
                        continue;
                    }

                    if (tab.type == Tab.Type.BANNERS) {
                        tab.fragmentView.loadData();
                    }
                }

                GlinkSdk.setLive(getContext(), isLive);
                tabsView.removeAllViews();
                setupTabs(tabsView);

                // The reset precedes loadTabsFromServer, so the badge refresh is requested after
                // the reset.
                ApiRequests.reset();
                LiveAlarmController.pauseAndRegister(getContext(), isLive);

                loadTabsFromServer();

                selectTabType(Tab.Type.BANNERS);
            }

            @Override
            public void onFailure(PlugError error) {
                Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Subscribe
    public void onLiveAlarm(LiveAlarmMessage message) {
        // A null message leaves the badge unchanged.
        if (message == null) {
            return;
        }

        Tab streamingTab = findTab(Tab.Type.STREAMING);
        // Without the live tab there is no badge to update.
        if (streamingTab == null) {
            return;
        }
        // The live badge stays on while this alarm has not expired and is cleared once it has.
        streamingTab.showNewIcon = !LiveAlarmController.isMessageExpired(message);

        updateTabStates();
    }
}
