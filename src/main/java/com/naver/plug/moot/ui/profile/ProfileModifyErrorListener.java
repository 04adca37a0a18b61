/*
 * Forwards request failures from a profile change to the edit dialog view: onError passes the
 * PlugError, together with the view captured at creation, to the view's static onError handler.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * 프로필 수정시 에러 발생
 */
final class ProfileModifyErrorListener implements MootRequestListener {
    private final MootProfileModifyDialogFragmentView fragment;

    private ProfileModifyErrorListener(MootProfileModifyDialogFragmentView fragment) {
        this.fragment = fragment;
    }

    public static MootRequestListener create(MootProfileModifyDialogFragmentView fragment) {
        return new ProfileModifyErrorListener(fragment);
    }

    @Override
    public void onError(PlugError plugError) {
        MootProfileModifyDialogFragmentView.onError(fragment, plugError);
    }
}
