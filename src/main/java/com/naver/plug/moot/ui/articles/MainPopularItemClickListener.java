/*
 * Item click listener for the popular list. It passes the parent, row view, position and id
 * straight to the static MootArticlesMainFragmentView.onPopularItemClick, along with the view it
 * was built with.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;
import android.widget.AdapterView;

final class MainPopularItemClickListener implements AdapterView.OnItemClickListener {
    private final MootArticlesMainFragmentView view;

    private MainPopularItemClickListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static AdapterView.OnItemClickListener create(MootArticlesMainFragmentView view) {
        return new MainPopularItemClickListener(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        MootArticlesMainFragmentView.onPopularItemClick(view, parent, itemView, position, id);
    }
}
