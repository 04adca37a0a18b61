package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** VideoInfoRequest: a video's info, read and parsed; an error reaches the listener. */
public class MediaRequestsTest extends AgainstCommunityServer {

    @Test
    public void aVideosInfoIsReadAndAnErrorReachesTheListener() {
        assertEquals(4, success(VideoInfoRequest.create("clip1")).playCount);
        // An unknown video id must give an error reply to the listener.
        failure(VideoInfoRequest.create("missing"));
    }
}
