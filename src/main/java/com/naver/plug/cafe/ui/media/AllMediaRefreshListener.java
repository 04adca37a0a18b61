/*
 * Connects the swipe gesture to the fragment: each pull-to-refresh calls
 * AllMediaFragmentView.refresh, which stops the spinner on success or failure.
 */
package com.naver.plug.cafe.ui.media;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class AllMediaRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final AllMediaFragmentView view;

    private AllMediaRefreshListener(AllMediaFragmentView view) {
        this.view = view;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(AllMediaFragmentView view) {
        return new AllMediaRefreshListener(view);
    }

    @Override
    public void onRefresh() {
        view.refresh();
    }
}
