/*
 * Click listener for the modify dialog's profile image container. A click only calls the dialog's
 * showNotSupportedDialog(). The dialog is fixed at create().
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class ModifyClickListener implements View.OnClickListener {
    private final MootProfileModifyDialogFragmentView modifyView;

    private ModifyClickListener(MootProfileModifyDialogFragmentView modifyView) {
        this.modifyView = modifyView;
    }

    public static View.OnClickListener create(MootProfileModifyDialogFragmentView modifyView) {
        return new ModifyClickListener(modifyView);
    }

    @Override
    public void onClick(View v) {
        modifyView.showNotSupportedDialog();
    }
}
