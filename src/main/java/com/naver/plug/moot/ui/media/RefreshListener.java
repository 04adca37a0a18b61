/*
 * Connects the swipe-to-refresh gesture to the all-media fragment. Each pull calls the fragment's
 * loadData, which refreshes its media loader. The spinner is stopped later by the fragment's load
 * listener.
 */
package com.naver.plug.moot.ui.media;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Listener of refresh call for {@link MootAllMediaFragmentView}. */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MootAllMediaFragmentView fragment;

    private RefreshListener(MootAllMediaFragmentView fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(MootAllMediaFragmentView fragment) {
        return new RefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.loadData();
    }
}
