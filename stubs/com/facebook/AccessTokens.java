// Stand-in support for the Facebook stand-ins: lets com.facebook.login make and set tokens.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;

public final class AccessTokens {
    private AccessTokens() {}

    public static AccessToken signIn(String token, String userId, Collection<String> permissions) {
        AccessToken accessToken = new AccessToken(token, userId, new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(accessToken);
        return accessToken;
    }

    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
