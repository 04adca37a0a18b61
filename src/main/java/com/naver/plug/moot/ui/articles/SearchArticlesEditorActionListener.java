/*
 * Relays editor actions from a TextView to the static
 * MootSearchArticlesFragmentView.onSearchEditorAction, adding the bound fragment. The boolean
 * comes back unchanged, and TextView treats true as consumed, so the static handler alone decides
 * whether the action is swallowed.
 */
package com.naver.plug.moot.ui.articles;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchArticlesEditorActionListener implements TextView.OnEditorActionListener {

    private final MootSearchArticlesFragmentView fragment;

    public static TextView.OnEditorActionListener create(final MootSearchArticlesFragmentView fragment) {
        return new SearchArticlesEditorActionListener(fragment);
    }

    private SearchArticlesEditorActionListener(final MootSearchArticlesFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(final TextView tv, final int i, final KeyEvent keyEvent) {
        return MootSearchArticlesFragmentView.onSearchEditorAction(fragment, tv, i, keyEvent);
    }
}
