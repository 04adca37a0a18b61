/*
 * Click listener bound to one MootSearchArticlesFragmentView. It forwards every click, with the
 * clicked view, to the static onOptionClick handler on that class.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

final class SearchArticlesOptionClickListener implements View.OnClickListener {

    private final MootSearchArticlesFragmentView fragment;

    public static View.OnClickListener create(final MootSearchArticlesFragmentView fragment) {
        return new SearchArticlesOptionClickListener(fragment);
    }

    private SearchArticlesOptionClickListener(final MootSearchArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        MootSearchArticlesFragmentView.onOptionClick(fragment, v);
    }
}
