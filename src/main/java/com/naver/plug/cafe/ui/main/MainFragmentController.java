/*
 * Static entry points that locate the single main view by its "plug.sdk.main" tag in the plug
 * fragment manager and forward calls to it. Each forwarding call does nothing when no main view is
 * found. show either adds a new main view under that tag or, while the SDK is running, expands the
 * existing one. Expanding and collapsing are posted through GlinkSdk.runOnUiThread, while the
 * resize, header and custom-view helpers act on the caller's thread. It also builds the channel
 * picker from a lounges response, putting an optional cafe entry after the lounges.
 */
package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;

import com.naver.glink.android.sdk.GlinkCallbacks;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.glink.android.sdk.Statistics;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentController {

    private static final Logger LOG = Logger.getLogger(MainFragmentController.class.getSimpleName());

    /**
     * A running SDK reuses the existing main view. Otherwise a new one is added with
     * "plug.sdk.main" as both tag and back-stack name; getMainFragment depends on that tag.
     */
    public static void show(Context context, StartTo startTo) {
        if (GlinkSdk.isRunning()) {
            showStartTo(startTo);
        } else {
            PlugFragmentManager.getInstance()
                    .beginTransaction()
                    .add(MainFragmentView.newInstance(context, startTo), "plug.sdk.main")
                    .addToBackStack("plug.sdk.main").commit();
        }
    }

    public static void collapseMain() {
        collapseMainView(true);
    }

    /**
     * Order inside the UI task: collapse the view, optionally restore the host orientation, send
     * the "GSP" statistic, notify the stopped callback, then post CollapsedEvent. All of it is
     * skipped if no main view exists.
     */
    public static void collapseMainView(boolean restoreOrientation) {
        GlinkSdk.runOnUiThread(() -> {
            MainFragmentView mfv = getMainFragment();

            if (mfv == null) {
                return;
            }

            mfv.collapse();
            if (restoreOrientation) {
                GlinkSdk.restoreOrientation(GlinkSdk.getHostOrientation());
            }
            Statistics.sendRequest("GSP");
            GlinkCallbacks.notifySdkStopped();
            EventBus.post(new GlinkSdk.CollapsedEvent());
        });

    }

    /**
     * A null StartTo makes expandTo skip navigation and only uncollapse the window.
     */
    public static void showHome() {
        showStartTo(null);
    }

    private static void showStartTo(StartTo startTo) {
        GlinkSdk.runOnUiThread(() -> {
            MainFragmentView mfv = getMainFragment();

            if (mfv == null) {
                return;
            }

            mfv.expandTo(startTo);
        });
    }

    /**
     * Reports false when no main view exists, not only when it is expanded.
     */
    public static boolean isCollapsed() {
        MainFragmentView mfv = getMainFragment();
        return (mfv != null) && mfv.getCollapsed();
    }

    public static void setFullscreenVideoView(PlugVideoView videoView) {
        MainFragmentView mfv = getMainFragment();
        if (mfv != null) mfv.setFullscreenVideoView(videoView);
    }

    /**
     * true stretches the main window to MATCH_PARENT for the keyboard; false restores the screen
     * height minus one.
     */
    public static void resizeMain(boolean keyboardVisible) {
        MainFragmentView mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.resizeWindow(keyboardVisible);
        }
    }

    public static void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        MainFragmentView mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.showCustomView(view, callback);
        }
    }

    public static void hideCustomView() {
        MainFragmentView mainFragment = getMainFragment();
        if (mainFragment != null) {
            mainFragment.hideCustomView();
        }
    }

    static void showChannelsDialog(Context context) {
        LOG.debug("showChannelsDialog", new Object[0]);

        ApiRequests.forMootChannelsRequest.execute(context, new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                showLounges((MootResponses.MootLoungesResponse) response);
            }

            public void showLounges(MootResponses.MootLoungesResponse response) {
                List<String> arrayList = new ArrayList<>();
                // Stays -1, meaning no preselected row, unless a lounge matches the configured
                // lounge number; if several match, the last one wins.
                int curLoungeNo = -1;
                for (Lounge lounge : response.data) {
                    arrayList.add(lounge.regionName);
                    if (lounge.loungeNo == GlinkSdk.getConfig().getLoungeNo()) {
                        curLoungeNo = response.data.indexOf(lounge);
                    }
                }


                // The cafe row is always appended after every lounge, so its index equals
                // response.data.size().
                if (GlinkSdk.getConfig().hasCafe()) {
                    arrayList.add("한국어 - cafe");
                }

                // With no lounge configured (-1) and a cafe available, the cafe row is selected.
                // For example, 3 lounges give index 3. Without a cafe and with no match, the index
                // stays -1.
                if (GlinkSdk.getConfig().hasCafe() && GlinkSdk.getConfig().getLoungeNo() == -1) {
                    curLoungeNo = response.data.size();
                }

                // Shows the lounge region names plus any cafe row, with curLoungeNo as the
                // selected index and a shared channel icon.
                ItemsDialogFragmentView.showItemsWithIcon(context, "CHANNELS_DIALOG_TAG",
                        "" + context.getString(R.string.select_channel_title),
                        arrayList,
                        curLoungeNo,
                        context.getResources().getDrawable(R.drawable.cf_icon_chanel_s));
            }
        });
    }

    /**
     * Acts only when the config marks the cafe channel and the SDK is currently in cafe mode, and
     * only if the header exists; it then sets the region label and shows the cafe badge.
     */
    public static void updateRegionToKorean() {
        if (GlinkSdk.getConfig().isCafeChannel()) {
            if (GlinkSdk.isCafe()) {
                MainHeaderView headerView = getHeaderView();
                if (headerView != null) {
                    headerView.regionText.setText("한국어");
                    headerView.cafeBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A non-null lounge has its cover image preloaded. The cafe badge is hidden even for a null
     * lounge, while the region text changes only for a non-null one.
     */
    public static void updateRegion(Lounge lounge) {
        if (lounge != null) {
            ImageLoader.getInstance().load(lounge.coverUrl);
        }

        MainHeaderView headerView = getHeaderView();
        if (headerView != null) {
            headerView.cafeBadge.setVisibility(View.GONE);
            if (lounge != null) {
                headerView.regionText.setText("" + lounge.regionName);
            }
        }
    }

    public static void showDivider() {
        MainHeaderView headerView = getHeaderView();
        if (headerView != null) {
            headerView.divider.setVisibility(View.VISIBLE);
        }
    }

    public static void hideDivider() {
        MainHeaderView headerView = getHeaderView();
        if (headerView != null) {
            headerView.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Null when no main view is registered.
     */
    private static MainHeaderView getHeaderView() {
        MainFragmentView mfv = getMainFragment();
        return (mfv != null) ? mfv.header : null;
    }

    /**
     * The cast relies on "plug.sdk.main" being used only for MainFragmentView, as in show().
     */
    public static MainFragmentView getMainFragment() {
        return (MainFragmentView) PlugFragmentManager.getInstance().findByTag("plug.sdk.main");
    }
}
