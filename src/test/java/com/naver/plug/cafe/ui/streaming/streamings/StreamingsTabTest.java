/*
 * Window-level tests of the STREAMING tab, built on CommunityWindowTest's helpers for views, text,
 * clicks and waits. openStreamingTab signs in as the seeded streamer and restarts the window so
 * the tab bar is rebuilt. It waits for five tabs and then opens the tab at index 1. list() finds
 * the stream list by its items, videoTitles() reads its video rows in order, and viewer() waits
 * for the viewer fragment to show a title. The tests cover ordering and re-sorting, the spacer
 * row, the profile's live section, paging through lives, an ended live opening as its video, and a
 * pushed live alarm reaching the widget and the tab badge.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.streaming.StreamingCreateResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.naver.plug.cafe.util.realtime.SyncVariable;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stream list, as the window's STREAMING tab shows it from the server. */
public class StreamingsTabTest extends CommunityWindowTest {

    /** Signed in as a streamer, the window opens again and its STREAMING tab (before the profile tab) is opened. */
    private void openStreamingTab() {
        signInAs("keeper");
        reopenWithStreamingTab();
        clickTab(1);
    }

    private ViewGroup reopenWithStreamingTab() {
        // Stops the window and settles before starting home again, so the new window builds its
        // tabs from the signed-in state.
        GlinkSdk.stop(host, false);
        settle();
        Glink.startHome(host);
        settle();
        ViewGroup tabs = (ViewGroup) view(R.id.tabs_view);
        // Five tabs appear only when the streaming tab is present; this also gives the tab bar
        // time to finish building.
        waitUntil("the streaming tab", () -> tabs.getChildCount() == 5);
        return tabs;
    }

    private static ListView list() {
        // Several ListViews can exist in the window. This one is told apart by its first item
        // after the headers being a StreamingsAdapter.Item.
        return (ListView) find(v -> v instanceof ListView && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(((ListView) v).getHeaderViewsCount()) instanceof StreamingsAdapter.Item);
    }

    /** The titles of the video rows, in the list's order. */
    private static List<String> videoTitles() {
        List<String> titles = new ArrayList<>();
        ListView list = list();
        // Walks every adapter position, headers and spacer included, and keeps only items whose
        // data is a StreamingVideo, so live rows are left out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof StreamingsAdapter.Item && ((StreamingsAdapter.Item) item).data instanceof StreamingVideosResponse.StreamingVideo) {
                titles.add(((StreamingVideosResponse.StreamingVideo) ((StreamingsAdapter.Item) item).data).title);
            }
        }
        return titles;
    }

    private View viewer(String title) {
        waitUntil("the viewer of " + title, () -> {
            // Waits until the fragment tagged "streaming-viewer-fragment" exists, has a view and
            // shows this exact title.
            Fragment viewer = host.getFragmentManager().findFragmentByTag("streaming-viewer-fragment");
            return viewer != null && viewer.getView() != null
                    && title.contentEquals(((TextView) viewer.getView().findViewById(R.id.streaming_viewer_title)).getText());
        });
        return host.getFragmentManager().findFragmentByTag("streaming-viewer-fragment").getView();
    }

    @Test
    public void theTabListsLivesAndVideosSortsThemAndOpensARowInTheViewer() {
        openStreamingTab();
        text("Harbour raid, live");
        text("Lighthouse hunt");
        text("Night run");
        // Lives are shown above the videos; by default the first three videos are in this order.
        assertEquals(Arrays.asList("Night run", "First team run", "Opening the harbour gate"), videoTitles().subList(0, 3));

        // The sort control shows the recent label; clicking it opens the choices and the
        // view-count option is picked.
        clickText(host.getString(R.string.search_recent));
        clickText(host.getString(R.string.live_vod_sort_viewcount));
        waitUntil("the videos by views", () -> videoTitles().get(0).equals("Opening the harbour gate"));
        assertEquals(Arrays.asList("Opening the harbour gate", "Harbour drill 18", "Harbour drill 17"), videoTitles().subList(0, 3));
        // After the choice, the sort control shows the view-count label.
        text(host.getString(R.string.live_vod_sort_viewcount));

        // the spacer row after the last one opens nothing
        ListView list = list();
        // The last adapter position is the spacer; clicking it with a null view must open no
        // viewer.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(null, footer, list.getItemIdAtPosition(footer));
        settle();
        assertNull(host.getFragmentManager().findFragmentByTag("streaming-viewer-fragment"));

        clickText("First team run");
        // A video row opens the viewer with its VOD controls shown.
        assertEquals(View.VISIBLE, viewer("First team run").findViewById(R.id.vod_controls_layout).getVisibility());
    }

    @Test
    public void aVideoOnTheProfilesLiveTabOpensInTheViewer() {
        signInAs("keeper");
        reopenWithStreamingTab();
        // Index 0 is the profile tab; its live section lists the member's videos.
        clickTab(0);
        click(view(R.id.profile_articles_live_layout));
        clickText("Opening the harbour gate");
        assertEquals(View.VISIBLE, viewer("Opening the harbour gate").findViewById(R.id.vod_controls_layout).getVisibility());
    }

    @Test
    public void moreLivesComeByPageAndAnEndedLiveOpensAsItsVideo() {
        // twenty more lives of keeper: the first page holds the twenty newest
        signInAs("keeper");
        for (int i = 1; i <= 20; i++) {
            // Each live needs a key first: the streamingId and streamKey returned here are posted
            // with a title to create the live.
            StreamingKeyResponse key = request(Request.POST, "/streaming/key", new HashMap<>(), StreamingKeyResponse.class);
            Map<String, String> live = new HashMap<>();
            live.put("streamingId", key.streamingId);
            live.put("streamKey", key.streamKey);
            live.put("title", "Extra live " + i);
            request(Request.POST, "/streamings", live, StreamingCreateResponse.class);
        }
        openStreamingTab();
        text("Extra live 20");
        // With twenty newer lives, the oldest seeded live is not on the first page.
        assertNull(findText("Harbour raid, live"));
        ListView list = list();
        // Rows are only created when they are scrolled into view, so the list is moved one
        // position at a time and the main looper is idled after each move. This stops once the
        // load-more row exists or the list runs out.
        for (int i = 0; findId(R.id.load_more) == null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Loading the next page brings in the older lives.
        click(view(R.id.load_more));
        text("Lighthouse hunt");
        text("Harbour raid, live");

        // keeper ends the oldest live and publishes its recording: its row opens the video
        request(Request.PUT, "/streamings/s101/end", new HashMap<>(), Response.class);
        Map<String, String> upload = new HashMap<>();
        upload.put("isPublish", "true");
        request(Request.PUT, "/streamings/s101/upload", upload, Response.class);
        clickText("Harbour raid, live");
        assertEquals(View.VISIBLE, viewer("Harbour raid, live").findViewById(R.id.vod_controls_layout).getVisibility());
    }

    /** Sends a live alarm as a streamer's client does, through the realtime variable the window listens to. */
    private static void pushLiveAlarm(Activity activity, LiveAlarmMessage message) {
        List<KaleidoClient> clients = new ArrayList<>();
        // The session hands its client to the callback, and the list receives it.
        KaleidoSession.connect(activity, clients::add);
        waitUntil("the realtime client", () -> !clients.isEmpty());
        // The topic depends on whether the SDK is domestic, and it takes the matching cafe's id
        // from the config.
        String topic = (GlinkSdk.isDomestic() ? "glink:streamingPush:" + GlinkSdk.getConfig().glinkCafe.id
                : "plug:streamingPush:" + GlinkSdk.getConfig().plugCafe.id);
        // The callbacks stay empty because this variable is only used to write a value.
        SyncVariable<LiveAlarmMessage> streamer = new SyncVariable<LiveAlarmMessage>(clients.get(0), topic, LiveAlarmMessage.class) {
            @Override
            public void onValueReady() {
            }

            @Override
            public void onValueUpdated(LiveAlarmMessage value, boolean isInit) {
            }
        };
        // The variable must be attached before its value is set, and it is detached right after.
        streamer.attach();
        streamer.setValue(message);
        streamer.detach();
        // Settles so the window's listener can handle the alarm before the test checks.
        settle();
    }

    /** A streamer's live alarm puts the live icon on the widget and the "new" badge on the tab. */
    @Test
    public void aPushedLiveAlarmMarksTheWidgetAndTheStreamingTab() {
        // signed in as the real login does it: the realtime client reconnects as the member
        signInAs("keeper");
        // Posting the login event by hand is what triggers the reconnect described above.
        EventBus.post(new LoginHelper.LoginEvent(true));
        ViewGroup tabs = reopenWithStreamingTab();
        // The tab at index 3 carries the "new" icon, which stays hidden until an alarm arrives.
        View badge = tabs.getChildAt(3).findViewById(R.id.new_icon);
        assertEquals(View.GONE, badge.getVisibility());

        // the widget that a collapsed window leaves listens for alarms
        click(view(R.id.header_collapse));
        Glink.startWidget(host);
        settle();
        view(R.id.floating_button);
        // Before any alarm, the widget shows no live icon.
        assertNull(findId(R.id.floating_live_icon));

        // The last argument is the current time in milliseconds, passed as a string.
        pushLiveAlarm(host, new LiveAlarmMessage("Keeper", "Harbour raid, live", true, String.valueOf(System.currentTimeMillis())));
        view(R.id.floating_live_icon);
        Glink.startHome(host);
        // The badge is checked on the same view once the home window is shown again.
        waitUntil("the badge on the tab", () -> badge.isShown());
    }
}
