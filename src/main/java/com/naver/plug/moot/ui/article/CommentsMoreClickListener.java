/*
 * A click listener that holds only its adapter and hands every click, with the clicked view, to
 * the static ArticleAdapter.onCommentsMoreClick.
 */
package com.naver.plug.moot.ui.article;

import android.view.View;

final class CommentsMoreClickListener implements View.OnClickListener {
    private final ArticleAdapter adapter;

    private CommentsMoreClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(ArticleAdapter adapter) {
        return new CommentsMoreClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        ArticleAdapter.onCommentsMoreClick(adapter, view);
    }
}
