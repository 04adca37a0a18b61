/*
 * A click listener that holds only its adapter and hands every click, with the clicked view, to
 * the static ArticleAdapter.onNotSupportedClick.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class NotSupportedClickListener implements View.OnClickListener {
    private final ArticleAdapter adapter;

    private NotSupportedClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ArticleAdapter adapter) {
        return new NotSupportedClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        ArticleAdapter.onNotSupportedClick(adapter, view);
    }
}
