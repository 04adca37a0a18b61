/*
 * Handles swipe-to-refresh for the streaming list by clearing list choices and calling the
 * fragment's loadData, whose finally callback stops the spinner.
 */
package com.naver.plug.cafe.ui.streaming.streamings;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

final class StreamingsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final StreamingsFragmentView fragment;

    private StreamingsRefreshListener(StreamingsFragmentView fragment) {
        this.fragment = fragment;
    }

    public static SwipeRefreshLayout.OnRefreshListener create(StreamingsFragmentView fragment) {
        return new StreamingsRefreshListener(fragment);
    }

    @Override
    public void onRefresh() {
        fragment.getListView().clearChoices();
        fragment.loadData();
    }
}
