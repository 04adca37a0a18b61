package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/**
 * Profiles as the global build asks for them (no article type).
 */
public class ProfileRequests {

    public static Request<Responses.MemberProfile> getMemberProfile(String memberId) {
        // A null type leaves the type parameter out of the request.
        return UserRequests.getMemberProfile(null, memberId);
    }

    public static Request<Responses.MemberProfile> getMyProfile() {
        // Same as above, for the path /members/me/profile.
        return UserRequests.getMyProfile(null);
    }
}
