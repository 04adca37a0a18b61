package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.core.api.PlugError;

import org.junit.Test;

/** One article: its detail (what the member may do), report and delete. */
public class ArticleRequestsTest extends AgainstCommunityServer {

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
        assertEquals(4, success(UserRequests.newRequest()).articleCount);
    }
}
