/*
 * Supplies the app-mode settings of KaleidoConnector: the namespace "glink", the shared
 * authentication from SdkConnector, and client keys prefixed with "app:". On each login event it
 * fetches the user again through KaleidoSession with a DefaultConnectorListener.
 */
package com.naver.plug.cafe.util.realtime;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.Authentication;
import com.naver.plug.cafe.login.LoginHelper;
import com.squareup.otto.Subscribe;

/**
 * The realtime client of the app mode (the library as the community app).
 */
class DefaultConnector extends KaleidoConnector {
    DefaultConnector() {
    }

    @Override
    Authentication getAuthentication() {
        return SdkConnector.currentAuthentication();
    }

    @Override
    String getNamespace() {
        return "glink";
    }

    @Override
    String buildClientKey(String userId) {
        // A signed-out user, whose id is null, gets SdkConnector's anonymous key after the prefix.
        return "app:" + (userId != null ? userId : SdkConnector.ANONYMOUS_KEY);
    }

    @Subscribe
    @Override
    public void onLoginEvent(LoginHelper.LoginEvent event) {
        KaleidoSession.fetchUserThen(GlinkSdk.getContext(), new DefaultConnectorListener(this));
    }
}
