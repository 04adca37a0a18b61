/*
 * Fills the footer row with the like and comment counts and, when a fragment view is given, sends
 * like clicks to it. The values come from the manager's loaded article unless fresher ones are
 * passed in.
 */
package com.naver.plug.cafe.ui.article.viewholder;

import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.comment.model.CommentCount;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.CommentListManager;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The article's footer row: the like button with the like count, and the comment count.
 */
public class FooterViewHolder {
    private final TextView likeCount;
    private final TextView commentCount;

    public FooterViewHolder(View view) {
        likeCount = (TextView) view.findViewById(R.id.like_count);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
    }

    /** Until a reaction arrives (reactionCount -1) the article's own like state is shown. */
    public void bind(final ArticleFragmentView fragmentView, CommentListManager manager, CommentCount count,
                     boolean reacted, int reactionCount, String cafeType) {
        ArticleData article = manager.getArticle();
        // Worked values: reactionCount 5 with reacted true shows 5 likes, marked as liked.
        // reactionCount -1 shows article.likeCount and article.likeIt whatever reacted says.
        boolean liked = reactionCount == -1 ? article.likeIt : reacted;
        int likes = reactionCount == -1 ? article.likeCount : reactionCount;
        likeCount.setText(likeCount.getContext().getString(R.string.like_count_format, likes));
        // The selected state is what marks the like as the member's own.
        likeCount.setSelected(liked);
        // A null count falls back to the article's commentCount; otherwise count.exposeCount is
        // shown.
        commentCount.setText(likeCount.getContext().getString(R.string.comment_count_format,
                count == null ? article.commentCount : count.exposeCount));
        if (fragmentView == null) {
            return;
        }
        likeCount.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.onLikeClicked();
            }
        });
    }
}
