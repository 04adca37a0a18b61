/*
 * Click handler for the read-only nickname field of the modify dialog. A tap only calls
 * showNotSupportedDialog() on the dialog given to create().
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class ModifyNicknameClickListener implements View.OnClickListener {
    private final MootProfileModifyDialogFragmentView modifyView;

    private ModifyNicknameClickListener(MootProfileModifyDialogFragmentView modifyView) {
        this.modifyView = modifyView;
    }

    public static View.OnClickListener create(MootProfileModifyDialogFragmentView modifyView) {
        return new ModifyNicknameClickListener(modifyView);
    }

    @Override
    public void onClick(View v) {
        modifyView.showNotSupportedDialog();
    }
}
