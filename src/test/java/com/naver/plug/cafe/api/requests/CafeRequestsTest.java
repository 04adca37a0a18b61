/*
 * Checks that requestProfileInfo parses the profile info and that the parsed object is the same
 * one returned as the cached cafe info. Then a lounge request made after the server stops must
 * report a network error while that cache stays unchanged.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import org.junit.Test;

import server.CommunityServer;

/** ApiRequests: the profile info, read, parsed and cached for every screen; a failure reaches the listener. */
public class CafeRequestsTest extends AgainstCommunityServer {

    @Test
    public void profileInfoIsCachedForEveryScreenAndItsFailureReachesTheListener() {
        final Outcome<Response> outcome = new Outcome<>();
        ApiRequests.requestProfileInfo(context, listener(outcome));
        waitFor(() -> outcome.finished);
        Responses.ProfileInfo info = (Responses.ProfileInfo) outcome.response;
        assertEquals(1, info.noticeMenuId);
        assertSame(info, ApiRequests.getCafeInfo());

        // Stopping the server leaves Request pointing at a closed address, so the next request
        // cannot connect.
        CommunityServer.stop();
        final Outcome<Response> failed = new Outcome<>();
        ApiRequests.requestLoungeInfo(context, "en", 3, listener(failed));
        waitFor(() -> failed.finished);
        assertEquals(PlugError.NETWORK_ERROR, failed.error.errorCode);
        assertSame(info, ApiRequests.getCafeInfo());
    }
}
