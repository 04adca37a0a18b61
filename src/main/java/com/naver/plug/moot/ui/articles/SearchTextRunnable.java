/*
 * Wraps a deferred search as a plain Runnable. When run, it hands the captured view and text field
 * to the view's static searchText handler, so the search can be posted or scheduled like any other
 * task.
 */
package com.naver.plug.moot.ui.articles;

import android.widget.EditText;

final class SearchTextRunnable implements Runnable {

    private final MootSearchArticlesFragmentView view;
    private final EditText text;

    private SearchTextRunnable(MootSearchArticlesFragmentView view, EditText text) {
        this.view = view;
        this.text = text;
    }

    public static Runnable create(MootSearchArticlesFragmentView view, EditText text) {
        return new SearchTextRunnable(view, text);
    }

    @Override
    public void run() {
        MootSearchArticlesFragmentView.searchText(view, text);
    }
}
