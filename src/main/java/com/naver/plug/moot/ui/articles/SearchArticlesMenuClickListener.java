/*
 * Click listener bound to one MootSearchArticlesFragmentView. It passes each click and its view to
 * the static logBoardSelect and does no other work.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

final class SearchArticlesMenuClickListener implements View.OnClickListener {

    private final MootSearchArticlesFragmentView fragment;

    public static View.OnClickListener create(final MootSearchArticlesFragmentView fragment) {
        return new SearchArticlesMenuClickListener(fragment);
    }

    private SearchArticlesMenuClickListener(final MootSearchArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        MootSearchArticlesFragmentView.logBoardSelect(fragment, v);
    }
}
