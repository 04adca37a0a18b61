/*
 * Binds one comment row. The constructor looks up the child views once; each bind call then fills
 * in the writer, text, date and reply count and replaces the click handlers. The TranslationState
 * passed in decides which text shows, and taps go to the fragment view for replying, for the
 * comment menu and for addComment.
 */
package com.naver.plug.moot.ui.article.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleAdapter;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

/**
 * A comment: writer, text (or its translation), date and replies. A tap replies to it, the more
 * button opens its menu, translate translates it.
 */
public class ArticleCommentViewHolder {
    private final ImageView profileImage;
    private final TextView nicknameView;
    private final TextView textView;
    private final TextView dateView;
    private final View replyView;
    private final TextView translateView;
    private final TextView repliesView;
    private final View moreView;
    private final View divider;

    public ArticleCommentViewHolder(View view) {
        profileImage = (ImageView) view.findViewById(R.id.writer_profile_image);
        nicknameView = (TextView) view.findViewById(R.id.writer_nickname);
        textView = (TextView) view.findViewById(R.id.text);
        dateView = (TextView) view.findViewById(R.id.write_date);
        replyView = view.findViewById(R.id.comment_reply);
        translateView = (TextView) view.findViewById(R.id.comment_translate);
        repliesView = (TextView) view.findViewById(R.id.comment_replies);
        moreView = view.findViewById(R.id.etc_items);
        divider = view.findViewById(R.id.comment_divider);
    }

    public void bind(final MootArticleFragmentView fragmentView, final Comment comment, boolean last, boolean commentMode,
            ArticleAdapter.TranslationState state) {
        // A null author gives an empty name and a null image URL instead of a dereference.
        nicknameView.setText(comment.getAuthor() != null ? comment.getAuthor().getUserName() : "");
        ImageLoader.loadCircleImage(profileImage, comment.getAuthor() != null ? comment.getAuthor().getProfileImageUrl() : null);
        // The translated text shows only when a state exists, is expanded and holds non-empty
        // text; an expanded state whose translation has not arrived still shows the original.
        boolean translated = state != null && state.expanded && !TextUtils.isEmpty(state.translatedText);
        textView.setText(translated ? state.translatedText : comment.getText());
        dateView.setText(DateFormatter.format(comment.getCreatedAt()));
        repliesView.setText(String.valueOf(comment.getReplyCount()));
        // The reply count shows only in comment mode and only when it is above zero; with 0
        // replies it stays hidden even in comment mode.
        repliesView.setVisibility(commentMode && comment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
        divider.setVisibility(last ? View.GONE : View.VISIBLE);

        // Handlers are set on every bind, so a reused row always acts on the comment bound last.
        // The reply button and the reply count share this one handler.
        View.OnClickListener reply = v -> fragmentView.onCommentClicked(comment, true);
        replyView.setOnClickListener(reply);
        repliesView.setOnClickListener(reply);
        moreView.setOnClickListener(v -> fragmentView.showCommentMenu(v, comment));
        translateView.setOnClickListener(v -> fragmentView.addComment(comment));
    }
}
