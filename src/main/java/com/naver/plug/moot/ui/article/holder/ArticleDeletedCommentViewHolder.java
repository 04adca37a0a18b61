package com.naver.plug.moot.ui.article.holder;

import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

/**
 * A deleted comment, kept in its place so its replies still hang under it.
 */
public class ArticleDeletedCommentViewHolder {
    private final View divider;

    public ArticleDeletedCommentViewHolder(View view) {
        divider = view.findViewById(R.id.comment_divider);
    }

    /**
     * Only the divider depends on position. The last row hides it.
     */
    public void bind(MootArticleFragmentView fragmentView, Comment comment, boolean last) {
        divider.setVisibility(last ? View.GONE : View.VISIBLE);
    }
}
