/*
 * Reads a lounge post through the community server and checks that a missing post reaches the
 * error listener. Each call's outcome is collected by an `Answer`. `get` and `error` wait until
 * the response or the error has arrived.
 */
package com.naver.plug.moot.api.request;

import static com.naver.plug.cafe.api.requests.AgainstCommunityServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.android.volley.Response.Listener;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CommunityServer;

/** MediaRequestSender: a lounge post, read and parsed through MootRequest; an error reaches the error listener. */
@RunWith(RobolectricTestRunner.class)
public class MediaRequestSenderTest {

    @Before
    public void start() {
        // The value returned by `CommunityServer.start` becomes the base URL for every request in
        // this test.
        Request.setBaseUrl(CommunityServer.start());
        // The SDK is initialized with a real Activity built by Robolectric before the lounge
        // number is set on its config.
        GlinkSdk.init(Robolectric.buildActivity(Activity.class).setup().get());
        GlinkSdk.getConfig().setLoungeNo(1);
        Request.setAuthorization(null);
    }

    @After
    public void stop() {
        CommunityServer.stop();
        Request.setBaseUrl(null);
        Request.setAuthorization(null);
    }

    @Test
    public void aPostIsReadAndAnErrorReachesTheErrorListener() {
        Answer<MootResponses.MootBoardPostResponse> post = new Answer<>();
        // The same `Answer` serves as both the response listener and the error listener, so
        // whichever fires first marks it done.
        MediaRequestSender.requestPost(3, post, post);
        Post read = post.get().data;
        assertEquals("Tips", read.getBoardName());
        // The fixture post's second content block is a video, and the cast fails the test
        // otherwise.
        Post.Content.Video video = (Post.Content.Video) read.getContents().get(1).getContent();
        assertEquals("lounge-clip", video.getVideoId());

        Answer<MootResponses.MootBoardPostResponse> missing = new Answer<>();
        // 99 is not a post on the fixture server, so an error is expected here.
        MediaRequestSender.requestPost(99, missing, missing);
        missing.error();
    }

    /** The answer of one request: its response or its error, waited for on the main thread. */
    private static final class Answer<T> implements Listener<T>, MootRequestListener {
        private T response;
        private PlugError error;
        /**
         * Set by either callback; the waits in `get` and `error` poll it.
         */
        private boolean done;

        @Override
        public void onResponse(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(PlugError error) {
            this.error = error;
            done = true;
        }

        T get() {
            waitFor(() -> done);
            // The error text is the assertion message, so an unexpected failure shows the server's
            // error.
            assertNull(String.valueOf(error), error);
            assertNotNull(response);
            return response;
        }

        PlugError error() {
            waitFor(() -> done);
            // Fails if a response arrived where an error was expected.
            assertNull("an error expected", response);
            return error;
        }
    }
}
