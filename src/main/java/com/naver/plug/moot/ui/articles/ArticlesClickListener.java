/*
 * Click listener that hands the clicked view, with the fragment fixed at construction, to the
 * static MootArticlesFragmentView.openWriteArticle. The only way to get one is create.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

final class ArticlesClickListener implements View.OnClickListener {

    private final MootArticlesFragmentView fragment;

    public static View.OnClickListener create(final MootArticlesFragmentView fragment) {
        return new ArticlesClickListener(fragment);
    }

    private ArticlesClickListener(final MootArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        MootArticlesFragmentView.openWriteArticle(fragment, v);
    }
}
