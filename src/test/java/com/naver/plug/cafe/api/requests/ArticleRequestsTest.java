package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;

import com.naver.plug.cafe.api.Responses;

import org.junit.Test;

/** ArticleRequests: a menu's page, read and parsed; an error reaches the listener. */
public class ArticleRequestsTest extends AgainstCommunityServer {

    @Test
    public void aMenusPageIsReadAndAnErrorReachesTheListener() {
        Responses.ArticleListResponse notices = success(ArticleRequests.articleList(1, 1));
        assertEquals("Notice", notices.menu.getMenuName());
        assertEquals(1, notices.articles.size());
        // Menu 9 must give an error reply to the listener.
        failure(ArticleRequests.articleList(9, 1));
    }
}
