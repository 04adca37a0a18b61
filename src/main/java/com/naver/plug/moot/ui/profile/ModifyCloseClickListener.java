/*
 * Close button handler for the modify dialog. A click calls dismiss(), which hides the keyboard
 * first; then onDismiss reports the result and deletes temporary files.
 */
package com.naver.plug.moot.ui.profile;

import android.view.View;

final class ModifyCloseClickListener implements View.OnClickListener {
    private final MootProfileModifyDialogFragmentView modifyView;

    private ModifyCloseClickListener(MootProfileModifyDialogFragmentView modifyView) {
        this.modifyView = modifyView;
    }

    public static View.OnClickListener create(MootProfileModifyDialogFragmentView modifyView) {
        return new ModifyCloseClickListener(modifyView);
    }

    @Override
    public void onClick(View v) {
        modifyView.dismiss();
    }
}
