/*
 * Click listener that keeps its fragment view and hands it, with the clicked view, to the static
 * MootArticlesMainFragmentView.onMenuListClick.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;

final class MainMenuListClickListener implements View.OnClickListener {
    private final MootArticlesMainFragmentView view;

    private MainMenuListClickListener(MootArticlesMainFragmentView view) {
        this.view = view;
    }

    public static View.OnClickListener create(MootArticlesMainFragmentView view) {
        return new MainMenuListClickListener(view);
    }

    @Override
    public void onClick(View v) {
        MootArticlesMainFragmentView.onMenuListClick(view, v);
    }
}
