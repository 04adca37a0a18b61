/*
 * Checks the profile requests. The own profile fails with a login error until a member signs in.
 * Another member's profile reports its write count and fails for an unknown id. A member's
 * articles are paged from a cursor.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.plug.cafe.api.Responses;

import org.junit.Test;

/** UserRequests, ProfileRequests and ProfileArticleRequests: a profile and a member's articles. */
public class ProfileRequestsTest extends AgainstCommunityServer {

    @Test
    public void ownProfileNeedsASignedInMember() {
        assertTrue(failure(UserRequests.getMyProfile("write")).isLoginError());
        signIn("visitor");
        Responses.MemberProfile me = success(UserRequests.getMyProfile("write"));
        assertEquals("visitor", me.memberId);
        assertEquals(2, me.count.write);
    }

    @Test
    public void otherMembersProfile() {
        Responses.MemberProfile keeper = success(ProfileRequests.getMemberProfile("keeper"));
        assertEquals(4, keeper.count.write);
        failure(ProfileRequests.getMemberProfile("nobody"));
    }

    @Test
    public void articlesArePagedByTheirCursor() {
        // Cursor "5", sent under the key lastArticleId, is expected to return the two articles
        // past it, the first of which is article 2.
        Responses.ProfileArticles after = success(ProfileArticleRequests.requestProfileArticles("write", "5", "lastArticleId", "keeper"));
        assertEquals(2, after.articles.size());
        assertEquals(2, after.articles.get(0).articleId);
        failure(ProfileArticleRequests.requestProfileArticles("write", null, "lastArticleId", "nobody"));
    }
}
