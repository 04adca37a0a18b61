/*
 * Walks the streamer's broadcast through the activity's fragment manager. Each step is found by
 * its fragment tag with shown and gone, and pass advances the main looper so timed work such as
 * the elapsed clock and the server poll runs at once. Membership picks the path. logIn alone is
 * refused, while logInAsMember also joins the cafe, so the agreement, the settings and the
 * screen-capture answer lead to the live widget. RTMPPublisher.started shows which publisher the
 * broadcast created, and StreamingLoader reads the result back from the server.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingVideoResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.CommunityWindowTest;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.naver.plug.core.api.request.Request;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The broadcast, from the stream list's create button through the agreement, the
 * settings, the screen-capture grant and the live widget to the upload dialog, against the
 * community stand-in server and the publisher stand-in. The streamer's clock is the test's
 * (StreamingFragment is instrumented), so a minute of broadcast passes at once.
 */
@Config(instrumentedPackages = "com.naver.plug.cafe.ui.streaming.streamer.StreamingFragment")
public class BroadcastFlowTest extends CommunityWindowTest {
    @Before
    public void signOut() {
        // Every test starts signed out, so each one does its own sign-in.
        LoginHelper.getInstance().logout(host);
    }

    @After
    public void close() {
        // the screens leave the realtime channels they joined (the store outlives the test)
        hostController.pause().stop().destroy();
        // The session is disconnected and the login cleared only after the activity is destroyed,
        // so the next test's signOut starts from nothing.
        KaleidoSession.disconnect();
        LoginHelper.getInstance().logout(host);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives every wait in this class the same description.
        waitUntil("the broadcast's next step", condition);
    }

    private void logIn() {
        List<Boolean> result = new ArrayList<>();
        // Login reports its outcome through a callback that collects into the list. The wait ends
        // at the first result, and the test requires that result to be true.
        LoginHelper.getInstance().builder(host, result::add).start();
        waitFor(() -> !result.isEmpty());
        assertTrue(result.get(0));
    }

    /** A signed-in member who has joined the cafe may broadcast. */
    private void logInAsMember() {
        logIn();
        // Joins the cafe by a direct request with an empty body. aMemberWhoHasNotJoinedIsRefused
        // shows that without this step the start is refused.
        request(Request.POST, "/cafe/join", new HashMap<>(), Responses.AgreementResponse.class);
    }

    private View shown(String tag) {
        waitFor(() -> {
            Fragment fragment = host.getFragmentManager().findFragmentByTag(tag);
            // The fragment must exist and also have a view, because the callers go on to call
            // findViewById on the returned view.
            return fragment != null && fragment.getView() != null;
        });
        return host.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private boolean gone(String tag) {
        // Gone means no fragment under the tag at all, not one that is only hidden.
        return host.getFragmentManager().findFragmentByTag(tag) == null;
    }

    private static void pass(Duration time) {
        // Advances the main looper's clock by the given time and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Fills the settings form and starts: title, 720p, no camera, microphone on. */
    private void startFromSettings(String title) {
        View settings = shown("streaming-setting-fragment");
        ((EditText) settings.findViewById(R.id.streaming_title)).setText(title);
        RadioGroup resolutions = (RadioGroup) settings.findViewById(R.id.streaming_resolution);
        for (int i = 0; i < resolutions.getChildCount(); i++) {
            RadioButton resolution = (RadioButton) resolutions.getChildAt(i);
            // The resolutions are matched by label, and only a button reading exactly 720p is
            // clicked. If none matches, the group keeps whatever was already selected.
            if ("720p".contentEquals(resolution.getText())) {
                resolution.performClick();
            }
        }
        ((CheckBox) settings.findViewById(R.id.streaming_camera)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.streaming_audio)).setChecked(true);
        settings.findViewById(R.id.streaming_start).performClick();
    }

    /** Answers the screen-capture request the publisher made. */
    private void answerScreenCapture(int result) {
        ShadowActivity shadow = shadowOf(host);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        // The publisher's request goes out as an activity started for result. The answer goes back
        // to the host with an empty Intent as its data.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, result, new Intent());
    }

    @Test
    public void aBroadcastGoesFromTheAgreementToThePublishedVideo() {
        logInAsMember();
        // Publishers from earlier tests stay in the started list, so the count is taken before the
        // broadcast and compared afterwards.
        int publishersBefore = RTMPPublisher.started().size();
        // the window opens again for the member: its STREAMING tab offers the create button
        GlinkSdk.stop(host, false);
        Glink.startHome(host);
        settle();
        clickTab(1);
        click(view(R.id.create_streaming));

        View agreement = shown("streamer-agree-fragment");
        agreement.findViewById(R.id.agree).performClick();
        startFromSettings("Harbour defence");
        answerScreenCapture(Activity.RESULT_OK);

        View widget = shown("streamer-widget-fragment");
        // When the widget shows, the settings have closed and the chat fragment has been added
        // beside it.
        assertTrue(gone("streaming-setting-fragment"));
        assertNotNull(host.getFragmentManager().findFragmentByTag("streaming-chatting-fragment"));
        StreamerSettings live = StreamingAvailability.getStreamerSettings(host.getFragmentManager());
        assertTrue(live.isStreaming());
        // Choosing 720p in the settings becomes the HIGH resolution.
        assertEquals(StreamerSettings.VideoResolution.HIGH, live.resolution);

        // the publisher sends the screen to the stream key the server gave
        List<RTMPPublisher> publishers = RTMPPublisher.started();
        assertEquals(publishersBefore + 1, publishers.size());
        RTMPPublisher publisher = publishers.get(publishers.size() - 1);
        // The URL ends with /live/ and the stream key held by the live settings, and the size of
        // 720 matches the chosen resolution.
        assertTrue(publisher.getUrl().endsWith("/live/" + live.streamKey));
        assertEquals(720, publisher.getSize());
        pass(Duration.ofSeconds(2));
        // Two seconds of looper time must produce more than 10 frames.
        assertTrue(publisher.getFrameCount() > 10);

        // the server has the stream live under its title; a minute passes on the widget's clock
        assertEquals("Harbour defence", success(StreamingLoader.fetchStreamings(null, null)).streamings.get(0).title);
        pass(Duration.ofSeconds(61));
        TextView elapsed = (TextView) widget.findViewById(R.id.streamer_elapsed_time);
        // After 61 seconds the clock is just past one minute. The pattern accepts 00:01:00 through
        // 00:01:09, which allows for ticks that land late.
        waitFor(() -> elapsed.getText().toString().matches("00:01:0\\d"));

        // Stopping ends publishing and removes the widget, chat and streamer fragments, so only
        // the upload dialog remains.
        widget.findViewById(R.id.streamer_stop).performClick();
        View upload = shown("streaming-upload-fragment");
        assertFalse(publisher.isPublishing());
        assertTrue(gone("streamer-widget-fragment") && gone("streaming-chatting-fragment") && gone("streamer-fragment"));
        ((EditText) upload.findViewById(R.id.streaming_upload_title)).setText("Harbour defence, the video");
        // The first OK starts the upload, and the counts text filling in shows it answered. A
        // second later, the second OK closes the dialog.
        upload.findViewById(R.id.streaming_upload_ok).performClick();
        waitFor(() -> ((TextView) upload.findViewById(R.id.streaming_upload_counts)).length() > 0);
        pass(Duration.ofSeconds(1));
        upload.findViewById(R.id.streaming_upload_ok).performClick();
        waitFor(() -> gone("streaming-upload-fragment"));

        // The server's record for this streaming id must carry the new title and be marked
        // encoded.
        StreamingVideoResponse video = success(StreamingLoader.fetchStreamingVideo(live.streamingId));
        assertEquals("Harbour defence, the video", video.title);
        assertTrue(video.encoded);
    }

    @Test
    public void aDeniedCaptureEndsTheFlowAndABroadcastTheServerEndsEarlyOffersNoUpload() {
        logInAsMember();
        // StreamingAvailability.startStreaming opens the flow directly instead of going through
        // the window's create button.
        StreamingAvailability.startStreaming(host, false);
        shown("streamer-agree-fragment").findViewById(R.id.agree).performClick();
        startFromSettings("Refused");
        answerScreenCapture(Activity.RESULT_CANCELED);
        // Refusing the capture closes both the settings and the streamer fragment, and the widget
        // never appears.
        waitFor(() -> gone("streaming-setting-fragment") && gone("streamer-fragment"));
        assertTrue(gone("streamer-widget-fragment"));

        // agreed once, the next start goes straight to the settings
        StreamingAvailability.startStreaming(host, false);
        startFromSettings("Short one");
        answerScreenCapture(Activity.RESULT_OK);
        shown("streamer-widget-fragment");
        StreamerSettings live = StreamingAvailability.getStreamerSettings(host.getFragmentManager());
        RTMPPublisher publisher = RTMPPublisher.started().get(RTMPPublisher.started().size() - 1);
        // The settings were skipped this time, and the publisher is live once the capture is
        // granted.
        assertTrue(publisher.isPublishing());

        // the server ends the stream: the next poll (every 10 s) stops the broadcast
        success(StreamingLoader.endStreaming(live.streamingId));
        pass(Duration.ofSeconds(10));
        waitFor(() -> gone("streamer-widget-fragment") && gone("streamer-fragment"));
        // The poll that finds the stream ended closes the broadcast with this toast and stops the
        // publisher.
        assertEquals("The live has ended.", ShadowToast.getTextOfLatestToast());
        assertFalse(publisher.isPublishing());
        pass(Duration.ofSeconds(1));
        // A stream the server ended gets no upload dialog, even a second later.
        assertTrue(gone("streaming-upload-fragment"));
    }

    @Test
    public void anAgreementClosedBeforeItsAnswerStartsNothing() {
        logInAsMember();
        StreamingAvailability.startStreaming(host, false);
        shown("streamer-agree-fragment").findViewById(R.id.agree).performClick();
        ((AgreementDialogFragment) host.getFragmentManager().findFragmentByTag("streamer-agree-fragment")).onDialogBackPressed();
        // the back is taken before the answer, which may already wait on the main looper
        host.getFragmentManager().executePendingTransactions();
        // settle runs the work still queued, so an agreement answer that was already waiting would
        // have opened the settings by now.
        settle();
        assertTrue(gone("streamer-agree-fragment") && gone("streaming-setting-fragment"));
    }

    @Test
    public void aMemberWhoHasNotJoinedIsRefused() {
        // Signed in but not joined: the start is refused with a toast, and neither the agreement
        // nor the settings opens.
        logIn();
        StreamingAvailability.startStreaming(host, false);
        waitFor(() -> "You have no permission to go live in this community.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gone("streamer-agree-fragment") && gone("streaming-setting-fragment"));
    }
}
