package com.naver.plug.cafe.util.realtime;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.Authentication;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.UserRequests.UserResponse;
import com.naver.plug.cafe.login.LoginHelper;
import com.squareup.otto.Subscribe;

import java.util.UUID;

/**
 * The realtime client of the SDK mode (the library inside a host game).
 */
class SdkConnector extends KaleidoConnector {
    /** This process's key while nobody is logged in. */
    static final String ANONYMOUS_KEY = "anonymous-" + UUID.randomUUID();

    SdkConnector() {
    }

    /**
     * A logged-in member owns the client under the user id; otherwise it is anonymous.
     */
    static Authentication currentAuthentication() {
        UserResponse user = ApiRequests.userRequest.getCachedResponse();
        // Both a cached user with an id and a live login are needed; a user still cached after
        // logout yields anonymous.
        if (user != null && user.userId != null && LoginHelper.getInstance().isLogin(GlinkSdk.getContext())) {
            return Authentication.normal(user.userId);
        }
        return Authentication.anonymous();
    }

    @Override
    Authentication getAuthentication() {
        return currentAuthentication();
    }

    @Override
    String getNamespace() {
        return "glink-sdk";
    }

    @Override
    String buildClientKey(String userId) {
        // E.g. user id 42 gives "sdk:42". While logged out, all clients in this process share
        // ANONYMOUS_KEY, which changes with each process start.
        return "sdk:" + (userId != null ? userId : ANONYMOUS_KEY);
    }

    @Subscribe
    @Override
    public void onLoginEvent(LoginHelper.LoginEvent event) {
        // Runs on every login event posted on the Otto bus; the user is fetched first, then
        // SdkConnectorListener acts.
        KaleidoSession.fetchUserThen(GlinkSdk.getContext(), new SdkConnectorListener(this));
    }
}
