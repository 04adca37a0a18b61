/*
 * Passes the modify dialog's result to the main profile view. When the dialog reports whether
 * anything changed, onModifyResult() receives that same boolean.
 */
package com.naver.plug.moot.ui.profile;

final class MainModifyResultListener implements MootProfileModifyDialogFragmentView.OnResultListener {
    private final MootProfileMainFragmentView mainView;

    private MainModifyResultListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static MootProfileModifyDialogFragmentView.OnResultListener create(MootProfileMainFragmentView mainView) {
        return new MainModifyResultListener(mainView);
    }

    @Override
    public void onResult(boolean changed) {
        mainView.onModifyResult(changed);
    }
}
