/*
 * Checks the streaming requests against the server. Loading an ended live through StreamingLoader
 * yields its recorded video. A chat message needs a signed-in member, and the newest page then
 * starts with the sent message. Toggling a like is refused when signed out and counted once signed
 * in.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.video.LikeResponse;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.core.api.PlugError;

import org.junit.Test;

/** The streaming requests (StreamingLoader, StreamingApi, StreamingRequestFactory) against the server. */
public class StreamingRequestsTest extends AgainstCommunityServer {

    /** What loadStreaming handed to its callback. */
    private Object load(WatchingStreaming.Type type, String id) {
        // A one-element array lets the anonymous callback store its result. waitFor polls it until
        // either onLoaded or onError fills it.
        final Object[] result = new Object[1];
        StreamingLoader.loadStreaming(context, type, id, new StreamingLoader.StreamingCallback() {
            @Override
            public void onLoaded(WatchingStreaming watchingStreaming) {
                result[0] = watchingStreaming;
            }

            @Override
            public void onError(PlugError error) {
                result[0] = error;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void anEndedLiveIsLoadedAsItsRecordedVideo() {
        // The id is requested as STREAMING, yet the loaded result is a video that carries the same
        // id.
        WatchingStreaming recorded = (WatchingStreaming) load(WatchingStreaming.Type.STREAMING, "s90");
        assertTrue(recorded.isVideo());
        assertEquals("s90", recorded.streamingId);
        assertEquals(754000, recorded.durationMillis);
        assertTrue(load(WatchingStreaming.Type.STREAMING, "s404") instanceof PlugError);
    }

    @Test
    public void aChatMessageIsSentAndShowsInTheNewestPage() {
        failure(StreamingApi.postChattingMessage("s101", ChattingMessage.MessageType.TEXT, "hi"));
        signIn("visitor");
        ChattingMessage message = success(StreamingApi.postChattingMessage("s101", ChattingMessage.MessageType.TEXT, "hi"));
        assertTrue(message.own);
        // A null cursor is expected to return the newest page, with the message just sent placed
        // first.
        assertEquals("hi", success(StreamingApi.getChattingMessages("s101", null)).messages.get(0).contents);
    }

    @Test
    public void aLikeIsToggled() {
        Outcome<LikeResponse> refused = new Outcome<>();
        // toggleLike takes a listener instead of returning a Request, so the test builds its own
        // Outcome and waits on it directly rather than using run.
        StreamingRequestFactory.toggleLike(context, "s101", listener(refused));
        waitFor(() -> refused.finished);
        assertNotNull(refused.error);

        signIn("visitor");
        Outcome<LikeResponse> liked = new Outcome<>();
        StreamingRequestFactory.toggleLike(context, "s101", listener(liked));
        waitFor(() -> liked.finished);
        assertEquals(10, liked.response.count);
        assertTrue(liked.response.isReacted);
    }
}
