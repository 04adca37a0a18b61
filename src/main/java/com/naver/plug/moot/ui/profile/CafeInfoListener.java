/*
 * Forwards the cafe info view's change callback to the main profile view's onCafeInfoUpdated().
 * The view is fixed when create() builds the listener.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.cafe.ui.profile.CafeInfoView;

final class CafeInfoListener implements CafeInfoView.Callback {
    private final MootProfileMainFragmentView mainView;

    private CafeInfoListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static CafeInfoView.Callback create(MootProfileMainFragmentView mainView) {
        return new CafeInfoListener(mainView);
    }

    @Override
    public void onInfoChanged() {
        mainView.onCafeInfoUpdated();
    }
}
