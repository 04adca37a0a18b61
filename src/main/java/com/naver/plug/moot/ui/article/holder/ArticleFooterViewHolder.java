/*
 * Fills the post's footer row with the like count, the like state and the comment count, and sends
 * taps to the fragment view and to a listener the caller supplies.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.ui.article.ArticleData;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

/**
 * The post's foot: the like button with its count, and the comment count.
 */
public class ArticleFooterViewHolder {
    private final TextView likeView;
    private final TextView commentView;

    public ArticleFooterViewHolder(View view) {
        likeView = (TextView) view.findViewById(R.id.like_count);
        commentView = (TextView) view.findViewById(R.id.comment_count);
    }

    public void bind(final MootArticleFragmentView fragmentView, ArticleData data, boolean liked, int likeCount,
            View.OnClickListener commentListener) {
        // A negative count is clamped, so -1 shows as 0.
        likeView.setText(GlinkSdk.getString(R.string.like_count_format, Math.max(likeCount, 0)));
        // The selected state follows the liked flag the caller passes in.
        likeView.setSelected(liked);
        likeView.setOnClickListener(v -> fragmentView.onLikeClicked());
        commentView.setText(GlinkSdk.getString(R.string.comment_count_format, data.getPost().getCommentCount()));
        commentView.setOnClickListener(commentListener);
    }
}
