package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.Responses;

import org.junit.Test;

/** Profiles and a member's written, commented and liked articles. */
public class ProfileRequestsTest extends AgainstCommunityServer {

    @Test
    public void ownProfileNeedsASignedInJoinedMember() {
        assertTrue(failure(UserRequests.getMyProfile("write")).isLoginError());

        signIn("newcomer");
        assertTrue(failure(ProfileRequests.getMyProfile()).isNeedJoinError());

        signIn("visitor");
        Responses.MemberProfile me = success(UserRequests.getMyProfile("write"));
        assertEquals("visitor", me.memberId);
        assertEquals("Wanderer", me.nickname);
        assertEquals(2, me.count.write);
        assertEquals(1, me.count.like);
    }

    @Test
    public void otherMembersProfile() {
        Responses.MemberProfile keeper = success(ProfileRequests.getMemberProfile("keeper"));
        assertEquals("Cafe manager", keeper.memberLevelName);
        assertEquals(4, keeper.count.write);
        assertTrue(keeper.profileImage.endsWith("/files/profile_keeper.png"));
        assertEquals(404, failure(UserRequests.getMemberProfile("write", "nobody")).errorCode);
    }

    @Test
    public void articlesArePagedByTheirCursor() {
        Responses.ProfileArticles written = success(UserRequests.requestProfileArticles("write", null, "lastArticleId", "keeper"));
        assertEquals(4, written.metadata.totalCount);
        assertEquals(6, written.articles.get(0).articleId);
        assertTrue(written.metadata.isLastPage);

        Responses.ProfileArticles after = success(ProfileArticleRequests.requestProfileArticles("write", "5", "lastArticleId", "keeper"));
        assertEquals(2, after.articles.size());
        assertEquals(2, after.articles.get(0).articleId);

        Responses.ProfileArticles commented = success(UserRequests.requestProfileArticles("comment", "1", "page", "visitor"));
        assertEquals(2, commented.articles.size());

        signIn("visitor");
        Responses.ProfileArticles liked = success(ProfileArticleRequests.requestProfileArticles("like", "0", "offset", null));
        assertEquals(1, liked.articles.get(0).articleId);
        assertFalse(liked.articles.get(0).likedItDateTime.isEmpty());
        assertEquals(-1, liked.metadata.nextOffset);
    }
}
