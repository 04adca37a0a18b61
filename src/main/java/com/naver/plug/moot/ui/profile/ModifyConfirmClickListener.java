/*
 * Confirm button handler for the modify dialog. A click only calls showNotSupportedDialog(), so
 * this listener itself submits nothing. The dialog is fixed at create().
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class ModifyConfirmClickListener implements View.OnClickListener {
    private final MootProfileModifyDialogFragmentView modifyView;

    private ModifyConfirmClickListener(MootProfileModifyDialogFragmentView modifyView) {
        this.modifyView = modifyView;
    }

    public static View.OnClickListener create(MootProfileModifyDialogFragmentView modifyView) {
        return new ModifyConfirmClickListener(modifyView);
    }

    @Override
    public void onClick(View v) {
        modifyView.showNotSupportedDialog();
    }
}
