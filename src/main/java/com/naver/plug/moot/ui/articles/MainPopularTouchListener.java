/*
 * Passes a touch on the popular-posts strip to MootArticlesMainFragmentView's static touch
 * handler, together with the view given to create. The private constructor leaves create as the
 * only entry point.
 */
package com.naver.plug.moot.ui.articles;

import com.naver.plug.cafe.ui.widget.HorizontalListView;

final class MainPopularTouchListener implements HorizontalListView.OnCustomTouchEvent {
    private final MootArticlesMainFragmentView view;

    private MainPopularTouchListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static HorizontalListView.OnCustomTouchEvent create(MootArticlesMainFragmentView view) {
        return new MainPopularTouchListener(view);
    }

    @Override
    public void onTouch() {
        MootArticlesMainFragmentView.onPopularTouch(view);
    }
}
