package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.ArticleResponse;

import org.junit.Test;

/** All photos and all videos, paged by the last media's cursor, and video play info. */
public class MediaRequestsTest extends AgainstCommunityServer {

    @Test
    public void photosArePagedByTheLastMediasCursor() {
        ArticleResponse first = success(UserRequests.requestImages(20, -1, -1));
        assertEquals(20, first.getMediaList().size());
        assertFalse(first.metadata.isLast);
        ArticleMedia newest = first.getMediaList().get(0);
        assertEquals(6, newest.articleId);
        assertTrue(newest.getImageUri().toString().endsWith("/files/photo_map.png"));

        ArticleResponse next = success(UserRequests.requestImages(20, first.metadata.lastArticleId, first.metadata.lastAttachId));
        assertEquals(5, next.getMediaList().size());
        assertEquals(1, next.getMediaList().get(4).articleId);
        assertTrue(next.metadata.isLast);
        assertFalse(next.getMediaList().contains(newest));
    }

    @Test
    public void videosTellWhetherTheyCanBePlayed() {
        ArticleResponse videos = success(UserRequests.requestVideos(20, -1, -1));
        ArticleMedia encoding = videos.getMediaList().get(0);
        ArticleMedia ready = videos.getMediaList().get(1);
        assertTrue(encoding.hasError(true));
        assertFalse(encoding.hasVideoUrl(true));
        assertTrue(ready.hasVideoUrl(true));
        assertTrue(ready.getVideoUrl(true).endsWith("/files/clip.mp4"));
        assertFalse(ready.canOpen(true));

        Responses.VideoPlayInfo play = success(UserRequests.getVideo("clip1"));
        assertTrue(play.isEncodingComplete);
        assertTrue(play.playUrl.endsWith("/files/clip.mp4"));
        assertFalse(success(UserRequests.getVideo("clip2")).isEncodingComplete);
        assertEquals(404, failure(UserRequests.getVideo("missing")).errorCode);

        assertNull(VideoInfoRequest.create(null));
        assertEquals(4, success(VideoInfoRequest.create("clip1")).playCount);
        assertEquals(404, failure(VideoInfoRequest.create("missing")).errorCode);
    }
}
