/*
 * Routes clicks to the profile edit dialog view: each click passes the stored view and the clicked
 * View to the view's static onDialogClick handler.
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

/**
 * 프로필 수정 팝업의 클릭 콜백
 */
final class ProfileModifyClickListener implements View.OnClickListener {

    private final MootProfileModifyDialogFragmentView dialogView;

    private ProfileModifyClickListener(MootProfileModifyDialogFragmentView dialogView) {
        this.dialogView = dialogView;
    }

    public static View.OnClickListener create(MootProfileModifyDialogFragmentView dialogView) {
        return new ProfileModifyClickListener(dialogView);
    }

    @Override
    public void onClick(View view) {
        MootProfileModifyDialogFragmentView.onDialogClick(dialogView, view);
    }
}
