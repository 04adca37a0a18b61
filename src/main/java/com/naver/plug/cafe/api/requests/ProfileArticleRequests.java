package com.naver.plug.cafe.api.requests;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.Request;

/**
 * A member's articles as the global build asks for them; the same request as the user API's.
 */
public class ProfileArticleRequests {

    public static Request<Responses.ProfileArticles> requestProfileArticles(String type, String cursor, String cursorParam, String profileId) {
        // A null, empty or "-1" profileId asks for the signed-in member's articles.
        return UserRequests.requestProfileArticles(type, cursor, cursorParam, profileId);
    }
}
