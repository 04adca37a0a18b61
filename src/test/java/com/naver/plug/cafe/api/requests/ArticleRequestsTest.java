package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.core.api.PlugError;

import org.junit.Test;

/** The lists (a menu's pages, popular, search) and one article: detail, report, delete. */
public class ArticleRequestsTest extends AgainstCommunityServer {

    @Test
    public void listsArePagedNewestFirstAndAWriteShowsInThem() {
        Responses.ArticleListResponse all = success(ArticleRequests.articleList(0, 1));
        assertEquals(6, all.articles.size());
        assertEquals(6, all.articles.get(0).articleId);
        assertTrue(all.lastPage);
        Responses.ArticleListResponse notices = success(ArticleRequests.articleList(1, 1));
        assertEquals("Notice", notices.menu.getMenuName());
        assertEquals(1, notices.articles.size());
        assertEquals(0, success(ArticleRequests.articleList(0, 2)).articles.size());
        assertEquals(404, failure(ArticleRequests.articleList(9, 1)).errorCode);

        assertEquals(3, success(ArticleRequests.searchArticles("harbour", 0, 1)).articles.get(0).articleId);
        assertTrue(success(ArticleRequests.searchArticles("harbour", 2, 1)).articles.isEmpty());
        assertEquals(1, success(ArticleRequests.popularArticles()).articles.get(0).articleId);

        signIn("visitor");
        success(UserRequests.deleteArticle(3));
        assertTrue(success(ArticleRequests.searchArticles("harbour", 0, 1)).articles.isEmpty());
    }

    @Test
    public void detailTellsWhatTheSignedInMemberMayDo() {
        ArticleData guest = success(ArticleRequests.articleDetail(2));
        assertEquals("Lighthouse event this weekend", guest.subject);
        assertEquals("Keeper", guest.writerNickname);
        assertEquals(3, guest.contents.size());
        assertEquals(ArticleData.Content.TYPE_IMAGE, guest.contents.get(1).type);
        assertTrue(guest.contents.get(1).imageUrl.endsWith("/files/photo_lighthouse.png"));
        assertFalse(guest.isCommentWritable);
        assertFalse(guest.commentAuthDesc.isEmpty());

        signIn("visitor");
        ArticleData member = success(ArticleRequests.articleDetail(2));
        assertTrue(member.isCommentWritable);
        assertTrue(member.isLikeable);
        assertFalse(member.isWriter);
        assertTrue(success(ArticleRequests.articleDetail(4)).isWriter);
    }

    @Test
    public void reportNeedsASignedInMember() {
        assertTrue(failure(ArticleRequests.reportArticle(1)).isLoginError());

        signIn("someone-new");
        assertTrue(failure(ArticleRequests.reportArticle(1)).isNeedJoinError());

        signIn("visitor");
        assertTrue(success(ArticleRequests.reportArticle(1)).success);
        assertEquals(404, failure(ArticleRequests.reportArticle(99)).errorCode);
    }

    @Test
    public void onlyTheWriterDeletesAndTheArticleIsGoneAfterwards() {
        signIn("visitor");
        PlugError refused = failure(UserRequests.deleteArticle(1));
        assertEquals(403, refused.errorCode);

        success(UserRequests.deleteArticle(4));
        PlugError gone = failure(ArticleRequests.articleDetail(4));
        assertEquals(404, gone.errorCode);
        assertEquals("The article was deleted or does not exist.", gone.errorMessage);
        assertEquals(5, success(UserRequests.newRequest()).articleCount);
    }
}
