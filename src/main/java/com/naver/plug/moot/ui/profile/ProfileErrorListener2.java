package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

/**
 * 프로필 수정시 에러 발생
 */
final class ProfileErrorListener2 implements MootRequestListener {
    private final MootProfileModifyDialogFragmentView fragment;

    private ProfileErrorListener2(MootProfileModifyDialogFragmentView fragment) {
        this.fragment = fragment;
    }

    public static MootRequestListener create(MootProfileModifyDialogFragmentView fragment) {
        return new ProfileErrorListener2(fragment);
    }

    @Override
    public void onError(PlugError plugError) {
        // Relays the request error unchanged to the fragment's static error handler.
        MootProfileModifyDialogFragmentView.onError(fragment, plugError);
    }
}
