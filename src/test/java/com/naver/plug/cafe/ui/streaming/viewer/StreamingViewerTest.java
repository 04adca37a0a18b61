/*
 * Robolectric tests of the streaming viewer dialog against the server, for both lives and videos.
 * Each test builds its activity through a controller, which is kept so it can be torn down or
 * recreated, then initialises the SDK and logs out. viewer() waits for the dialog tagged TAG to
 * show a given title. pass() moves the main looper's clock. logInAs() sets a server token for a
 * seeded member without using the SDK's login flow. The tests cover watching, sharing and
 * reporting a live, a live ending mid-view, an encoding video, liking and deleting a video, and
 * chat after the activity is recreated.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.AgainstCommunityServer;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.naver.plug.core.api.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Watching a live stream or a video, its states and its actions, against the server. */
public class StreamingViewerTest extends AgainstCommunityServer {
    private static final String TAG = "streaming-viewer-fragment";
    /**
     * Kept so close() can run the lifecycle down and the chat test can recreate the activity.
     */
    private ActivityController<Activity> host;
    private Activity activity;

    @Before
    public void open() {
        host = Robolectric.buildActivity(Activity.class).setup();
        activity = host.get();
        GlinkSdk.init(activity);
        LoginHelper.getInstance().logout(activity);
    }

    @After
    public void close() {
        // the screens leave the realtime channels they joined (the store outlives the test)
        host.pause().stop().destroy();
        KaleidoSession.disconnect();
        LoginHelper.getInstance().logout(activity);
    }

    private View viewer(String title) {
        waitFor(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAG);
            return fragment != null && fragment.getView() != null
                    && title.contentEquals(((TextView) fragment.getView().findViewById(R.id.streaming_viewer_title)).getText());
        });
        return activity.getFragmentManager().findFragmentByTag(TAG).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pass(Duration time) {
        // Advances the main looper's clock by the duration and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** As a seeded member, through the server's login (the member's own streams). */
    private void logInAs(String memberId) {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", memberId);
        // Posts the member id to /login and makes the returned token the authorization for later
        // server requests.
        Request.setAuthorization(success(new Request<>(Request.POST, "/login", params, Session.class)).token);
    }

    @Test
    public void aMemberWatchesALiveAndSharesAndReportsIt() {
        List<Boolean> login = new ArrayList<>();
        LoginHelper.getInstance().builder(activity, login::add).start();
        waitFor(() -> !login.isEmpty());

        StreamingViewerDialog.showStreaming(activity, "s102");
        View viewer = viewer("Lighthouse hunt");
        assertEquals("Wanderer", text(viewer, R.id.streaming_viewer_nickname));
        VideoView video = (VideoView) viewer.findViewById(R.id.streaming_viewer_video);
        // The live's video URI ends with the clip's file name.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("clip.mp4"));
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(TAG);
        // The chat sits in a child fragment of the viewer dialog, in the chatting container.
        assertNotNull(dialog.getChildFragmentManager().findFragmentById(R.id.streaming_viewer_chatting));

        viewer.findViewById(R.id.streaming_viewer_share).performClick();
        // Share starts a chooser; the text of the wrapped intent ends with the stream's path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/streamings/s102"));

        viewer.findViewById(R.id.streaming_viewer_report).performClick();
        // The report button opens the report dialog under its own tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("streaming-report-fragment") != null);
    }

    @Test
    public void aLiveThatEndsWhileItIsWatchedShowsTheEndPage() {
        StreamingViewerDialog.showStreaming(activity, "s102");
        View viewer = viewer("Lighthouse hunt");
        logInAs("visitor");
        // The stream is ended on the server while the viewer is still showing it.
        success(StreamingLoader.endStreaming("s102"));

        // the picture drops: the player retries and, meanwhile, polls the stream's status
        VideoView video = (VideoView) viewer.findViewById(R.id.streaming_viewer_video);
        // Reports a playback error to the player's listener (what = 1).
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // The clock moves 3 s and then 30 s (33 s in all), so the pending retry and status poll
        // both run.
        pass(Duration.ofSeconds(3));
        pass(Duration.ofSeconds(30));
        waitFor(() -> viewer.findViewById(R.id.streaming_viewer_page).getVisibility() == View.VISIBLE);
        assertEquals("The broadcast has ended.", text(viewer, R.id.streaming_viewer_page_text));
    }

    @Test
    public void aVideoStillEncodingShowsItsPageAndTheOwnerLikesAndDeletesAVideo() {
        logInAs("keeper");
        StreamingViewerDialog.showVideo(activity, "s92");
        View encoding = viewer("Night run");
        // Video s92 is still encoding, so the page covers the player and its owner gets no delete
        // button.
        assertEquals(View.VISIBLE, encoding.findViewById(R.id.streaming_viewer_page).getVisibility());
        assertEquals("The video is still being prepared.", text(encoding, R.id.streaming_viewer_page_text));
        assertEquals(View.GONE, encoding.findViewById(R.id.streaming_viewer_delete).getVisibility());
        encoding.findViewById(R.id.streaming_viewer_close).performClick();
        // Closing removes the dialog before the next video is opened under the same tag.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(TAG) == null);

        StreamingViewerDialog.showVideo(activity, "s90");
        View viewer = viewer("Opening the harbour gate");
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.vod_controls_layout).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.streaming_viewer_page).getVisibility());
        // One like brings the count text to "45 likes".
        viewer.findViewById(R.id.streaming_viewer_like).performClick();
        waitFor(() -> text(viewer, R.id.streaming_viewer_counts).endsWith("45 likes"));
        viewer.findViewById(R.id.streaming_viewer_delete).performClick();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(TAG) == null);
        // After a delete, the dialog closes and this toast is shown.
        assertEquals("This message was deleted.", ShadowToast.getTextOfLatestToast());
        // The deleted video can no longer be fetched from the server.
        assertNotNull(failure(StreamingLoader.fetchStreamingVideo("s90")));
    }

    @Test
    public void aLiveShowsItsChatAgainAfterTheScreenIsRecreated() {
        StreamingViewerDialog.showStreaming(activity, "s101");
        ListView before = (ListView) viewer("Harbour raid, live").findViewById(R.id.streaming_chat_messages);
        // Waits for the live's two chat messages before recreating the activity.
        waitFor(() -> before.getCount() == 2);
        host.recreate();
        // recreate() gives a new activity instance, so the field is reassigned before viewer()
        // looks up the fragment again.
        activity = host.get();
        ListView chat = (ListView) viewer("Harbour raid, live").findViewById(R.id.streaming_chat_messages);
        // After a second of looper time, the recreated chat list must again hold the same two
        // messages.
        pass(Duration.ofSeconds(1));
        waitFor(() -> chat.getCount() == 2);
    }
}
