/*
 * A Runnable that dismisses the main profile view it was given in create(), by calling
 * dismissView() each time it runs.
 */
package com.naver.plug.moot.ui.profile;

final class DismissRunnable implements Runnable {
    private final MootProfileMainFragmentView mainView;

    private DismissRunnable(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static Runnable create(MootProfileMainFragmentView mainView) {
        return new DismissRunnable(mainView);
    }

    @Override
    public void run() {
        mainView.dismissView();
    }
}
