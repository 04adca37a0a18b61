/*
 * End-to-end tests of the chat manager over the realtime session, with a streamer's manager and a
 * viewer's manager on the same stream. The test registers itself on the EventBus, so its
 * @Subscribe methods append every message, reaction, viewer-count and connection event to lists.
 * The helpers scan those lists, and waitFor polls them. Order matters: the streamer starts its
 * channels first, and the viewer count going from 0 to 1 shows that each side has joined. Teardown
 * unregisters, disconnects the session and logs out.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.Authentication;
import com.naver.plug.cafe.api.requests.AgainstCommunityServer;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A streamer's and a viewer's chat managers exchange chat, likes and viewer counts. */
public class StreamingChatTest extends AgainstCommunityServer {
    /**
     * Each list only grows during a test. JUnit creates a new instance per test method, so each
     * test starts with empty lists.
     */
    private final List<StreamingChatManager.ChattingMessagesEvent> messages = new ArrayList<>();
    private final List<StreamingChatManager.ReactionEvent> reactions = new ArrayList<>();
    private final List<Integer> viewerCounts = new ArrayList<>();
    private final List<KaleidoSession.ConnectionEvent> connections = new ArrayList<>();
    private Activity activity;

    @Subscribe
    public void onMessages(StreamingChatManager.ChattingMessagesEvent event) {
        messages.add(event);
    }

    @Subscribe
    public void onReaction(StreamingChatManager.ReactionEvent event) {
        reactions.add(event);
    }

    @Subscribe
    public void onViewerCount(StreamingChatManager.ViewerCountEvent event) {
        // Only the number is kept, because the tests look for particular counts in order.
        viewerCounts.add(event.count);
    }

    @Subscribe
    public void onConnection(KaleidoSession.ConnectionEvent event) {
        connections.add(event);
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity);
        LoginHelper.getInstance().logout(activity);
        // Registered after init, so events raised during the test reach the handlers.
        EventBus.register(this);
    }

    @After
    public void stop() {
        // Unregistering first keeps events raised by the disconnect and logout below out of this
        // instance's lists.
        EventBus.unregister(this);
        KaleidoSession.disconnect();
        LoginHelper.getInstance().logout(activity);
    }

    private void signIn() {
        List<Boolean> result = new ArrayList<>();
        LoginHelper.getInstance().builder(activity, result::add).start();
        waitFor(() -> !result.isEmpty());
        assertTrue(result.get(0));
    }

    /**
     * Looks only at live events (prepend false) and skips history loads. A match needs exactly
     * these contents and the given own flag. Checking both true and false confirms that the sender
     * and the other side each received the message.
     */
    private boolean received(String contents, boolean own) {
        for (StreamingChatManager.ChattingMessagesEvent event : messages) {
            for (ChattingMessage message : event.messages) {
                if (!event.prepend && contents.equals(message.contents) && message.own == own) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches only a non-snapshot reaction that came from the other side and has exactly this
     * count.
     */
    private boolean remoteLike(int count) {
        for (StreamingChatManager.ReactionEvent reaction : reactions) {
            if (!reaction.isSnapshot && reaction.isRemote && reaction.count == count) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void streamerAndViewerExchangeChatLikesAndViewerCounts() {
        signIn();
        StreamingChatManager streamer = new StreamingChatManager(activity, "s102", true);
        StreamingChatManager viewer = new StreamingChatManager(activity, "s102", false);
        streamer.startChannels();
        // The streamer joining reports 0 viewers; the viewer joining raises the count to 1.
        waitFor(() -> viewerCounts.contains(0));
        viewer.startChannels();
        waitFor(() -> viewerCounts.contains(1));

        viewer.sendText("hello streamer");
        waitFor(() -> received("hello streamer", true) && received("hello streamer", false));

        viewer.syncReactionCount();
        // The viewer's sync reaches the streamer's side as a remote like with count 1.
        waitFor(() -> remoteLike(1));

        viewer.loadMessages(activity);
        // A history load arrives as a prepend event, and the message sent just before must be the
        // last entry of that history.
        waitFor(() -> messages.get(messages.size() - 1).prepend);
        List<ChattingMessage> history = messages.get(messages.size() - 1).messages;
        assertEquals("hello streamer", history.get(history.size() - 1).contents);

        viewer.stopChannels();
        // Once the viewer leaves, the latest reported count falls back to 0.
        waitFor(() -> viewerCounts.get(viewerCounts.size() - 1) == 0);
        streamer.stopChannels();
    }

    @Test
    public void theRealtimeClientIsReconnectedAsTheMemberWhoLogsIn() {
        // The callback records the first connection as connected, and its client is still
        // anonymous.
        KaleidoSession.connect(activity, client -> connections.add(new KaleidoSession.ConnectionEvent(true, client)));
        waitFor(() -> !connections.isEmpty());
        assertEquals(Authentication.OwnerType.ANONYMOUS, connections.get(0).client.getAuthentication().getOwnerType());

        signIn();
        // Logging in adds two more events. The one at index 1 is connected. The one at index 2 is
        // not connected, and its client is authenticated as a normal member with a user id.
        waitFor(() -> connections.size() == 3);
        assertTrue(connections.get(1).connected);
        assertFalse(connections.get(2).connected);
        Authentication member = connections.get(2).client.getAuthentication();
        assertEquals(Authentication.OwnerType.NORMAL, member.getOwnerType());
        assertNotNull(member.getUserId());
    }

    @Test
    public void aViewerSeesTheStreamersChat() {
        signIn();
        // The same join order as the first test, on another stream, but here the streamer is the
        // one who sends.
        StreamingChatManager streamer = new StreamingChatManager(activity, "s101", true);
        StreamingChatManager viewer = new StreamingChatManager(activity, "s101", false);
        streamer.startChannels();
        waitFor(() -> viewerCounts.contains(0));
        viewer.startChannels();
        waitFor(() -> viewerCounts.contains(1));

        streamer.sendText("hello viewers");
        waitFor(() -> received("hello viewers", true) && received("hello viewers", false));
        viewer.stopChannels();
        streamer.stopChannels();
    }
}
