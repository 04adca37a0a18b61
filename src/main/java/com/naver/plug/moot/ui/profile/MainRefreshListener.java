/*
 * Swipe-to-refresh handler for the main profile view. Each pull calls loadData() on the view given
 * to create().
 */
package com.naver.plug.moot.ui.profile;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class MainRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MootProfileMainFragmentView mainView;

    private MainRefreshListener(MootProfileMainFragmentView mainView) {
        this.mainView = mainView;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MootProfileMainFragmentView mainView) {
        return new MainRefreshListener(mainView);
    }

    @Override
    public void onRefresh() {
        mainView.loadData();
    }
}
