/*
 * Click listener for the search screen. It forwards the clicked view and its bound
 * MootSearchArticlesFragmentView to the static onSearchClick and keeps no state beyond that
 * fragment reference.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

final class SearchArticlesClickListener implements View.OnClickListener {

    private final MootSearchArticlesFragmentView fragment;

    public static View.OnClickListener create(final MootSearchArticlesFragmentView fragment) {
        return new SearchArticlesClickListener(fragment);
    }

    private SearchArticlesClickListener(final MootSearchArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        MootSearchArticlesFragmentView.onSearchClick(fragment, v);
    }
}
