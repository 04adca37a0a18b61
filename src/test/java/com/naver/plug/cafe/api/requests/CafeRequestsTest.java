package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import org.junit.Test;

import server.CommunityServer;

/** The cafe-wide requests: profile info (cached for every screen), banners, menus, cafe info, user. */
public class CafeRequestsTest extends AgainstCommunityServer {

    @Test
    public void profileInfoIsCachedForEveryScreenAndItsFailureReachesTheListener() {
        final Outcome<Response> outcome = new Outcome<>();
        ApiRequests.requestProfileInfo(context, listener(outcome));
        waitFor(() -> outcome.finished);

        Responses.ProfileInfo info = (Responses.ProfileInfo) outcome.response;
        assertEquals("C", info.cafeType);
        assertEquals(1, info.noticeMenuId);
        assertEquals(2, info.eventMenuId);
        assertEquals(3, info.tipMenuId);
        assertTrue(info.hasNewEventArticle);
        assertFalse(info.hasNewNoticeArticle);
        assertSame(info, ApiRequests.getCafeInfo());
        assertSame(info, ApiRequests.forStreamingCafeRequest.getCachedResponse());

        CommunityServer.stop();
        final Outcome<Response> failed = new Outcome<>();
        ApiRequests.requestLoungeInfo(context, "en", 3, listener(failed));
        waitFor(() -> failed.finished);
        assertEquals(PlugError.NETWORK_ERROR, failed.error.errorCode);
        assertSame(info, ApiRequests.getCafeInfo());
    }

    @Test
    public void bannersMenusAndCafeInfoComeFromTheCafeData() {
        Responses.BannersResponse banners = success(ApiRequests.bannersRequest);
        assertEquals(1, banners.layout);
        assertEquals(3, banners.mains.size());
        assertEquals("A", banners.mains.get(0).mediaType);
        assertEquals(2, banners.mains.get(0).articleId);
        assertTrue(banners.mains.get(0).imageUrl.endsWith("/files/banner_main.png"));
        assertEquals("clip1", banners.mains.get(1).videoId);

        Responses.MenusResponse menus = success(ApiRequests.menusRequest);
        assertEquals("All photos", menus.metadata.allPhotos);
        assertEquals("All videos", menus.metadata.allVideos);
        assertEquals("Notice", menus.menus.get(0).getMenuName());

        Responses.CafeInfo cafe = success(UserRequests.newRequest());
        assertEquals("Security Players", cafe.cafeName);
        assertEquals("Keeper", cafe.managers.get(0).nickname);
        assertEquals(6, cafe.articleCount);
        assertTrue(cafe.iconImageUrl.endsWith("/files/cafe_icon.png"));
    }

    @Test
    public void userRequestNeedsASignedInMember() {
        PlugError error = failure(RequestBuilders.COMMON.get("/user", UserRequests.UserResponse.class));
        assertTrue(error.isLoginError());

        signIn("visitor");
        assertEquals("visitor", success(ApiRequests.userRequest).userId);
    }
}
