/*
 * Routes a failed Moot request's PlugError to the main profile view's onLoungeError(). This ties
 * the error callback to the view instance passed to create().
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class MainErrorListener implements MootRequestListener {
    private final MootProfileMainFragmentView mainView;

    private MainErrorListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static MootRequestListener create(MootProfileMainFragmentView mainView) {
        return new MainErrorListener(mainView);
    }

    @Override
    public void onError(PlugError error) {
        mainView.onLoungeError(error);
    }
}
