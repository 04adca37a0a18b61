/*
 * Passes each scroll state change of the popular-posts strip to the static handler on
 * MootArticlesMainFragmentView, together with the view this listener was built for. The
 * constructor is private, so create is the only way to get an instance.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

final class MainPopularScrollListener implements HorizontalListView.OnScrollStateChangedListener {
    private final MootArticlesMainFragmentView view;

    private MainPopularScrollListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static HorizontalListView.OnScrollStateChangedListener create(MootArticlesMainFragmentView view) {
        return new MainPopularScrollListener(view);
    }

    @Override
    public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState state) {
        MootArticlesMainFragmentView.onPopularScrollStateChanged(view, state);
    }
}
