/*
 * Stateless error listener shared as one instance. Every PlugError it receives is passed to the
 * static MootProfileMainFragmentView.onProfileError, whichever request failed.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class ProfileErrorListener implements MootRequestListener {
    private static final ProfileErrorListener INSTANCE = new ProfileErrorListener();

    private ProfileErrorListener() {
        // do nothing
    }

    public static MootRequestListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        MootProfileMainFragmentView.onProfileError(error);
    }
}
