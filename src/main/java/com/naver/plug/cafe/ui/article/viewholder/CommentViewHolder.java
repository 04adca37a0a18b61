/*
 * Fills one comment row from a PostedComment and, only when a fragment view is given, wires its
 * buttons to it. bind picks the text in this order: the deleted notice, then the translated text,
 * then the content with an optional @mention prefix. It shows the menu button only for the
 * logged-in member's own comment that is not deleted. Each click hands the comment, or its number,
 * back to the ArticleFragmentView, which does the work.
 */
package com.naver.plug.cafe.ui.article.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.article.ArticleAdapter;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * A comment or reply row: writer, text (or its translation), date, and the reply, translate and
 * menu buttons; under a comment of the article, the count of its replies.
 */
public class CommentViewHolder {
    private final ImageView writerImage;
    private final TextView writerNickname;
    private final TextView text;
    private final TextView writeDate;
    private final TextView reply;
    private final TextView translate;
    /**
     * The reply-count link. bind shows it only when the caller asks for replies and the comment is
     * a root comment that has at least one.
     */
    private final TextView replies;
    private final View more;

    public CommentViewHolder(View view) {
        writerImage = (ImageView) view.findViewById(R.id.writer_profile_image);
        writerNickname = (TextView) view.findViewById(R.id.writer_nickname);
        text = (TextView) view.findViewById(R.id.text);
        writeDate = (TextView) view.findViewById(R.id.write_date);
        reply = (TextView) view.findViewById(R.id.comment_reply);
        translate = (TextView) view.findViewById(R.id.comment_translate);
        replies = (TextView) view.findViewById(R.id.comment_replies);
        more = view.findViewById(R.id.etc_items);
    }

    /**
     * translation may be null, and then the comment's own text is shown. A null fragmentView gives
     * a display-only row, because bind returns before it sets any click listener.
     */
    public void bind(final ArticleFragmentView fragmentView, final PostedComment comment, PostedComment next, boolean showReplies,
                     ArticleAdapter.TranslationState translation) {
        // Compares the writer's id with the stored login id. A null userId never counts as the
        // member's own, so such a row gets no menu button.
        boolean mine = comment.userId != null && comment.userId.equals(LoginPreferences.getLoginId(text.getContext()));
        writerNickname.setText(comment.userName);
        writeDate.setText(DateFormatter.format(String.valueOf(comment.writeDate)));
        Glide.with(writerImage.getContext()).load(comment.profileImage).placeholder(R.drawable.cf_img_pfdefault).into(writerImage);
        // A deleted comment keeps its row but shows the fixed notice, and below it loses the
        // reply, translate and menu buttons.
        if (comment.isDeleted()) {
            text.setText(R.string.comment_deleted);
        } else if (translation != null && translation.translated && translation.translatedText != null) {
            text.setText(translation.translatedText);
        } else {
            // With a mentioned user, for example the name tom and the content hi, the row reads
            // "@tom hi". An empty name adds no prefix.
            text.setText(TextUtils.isEmpty(comment.getMentionedUserName())
                    ? comment.getContent() : "@" + comment.getMentionedUserName() + " " + comment.getContent());
        }
        more.setVisibility(mine && !comment.isDeleted() ? View.VISIBLE : View.GONE);
        reply.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
        // The translate button needs a translation source, and it is shown only when the comment
        // is not deleted.
        translate.setVisibility(!comment.isDeleted() && comment.getTranslationSource() != null ? View.VISIBLE : View.GONE);
        // Replies themselves are not root comments, so they never show a reply count.
        boolean hasReplies = showReplies && comment.isRootComment() && comment.replyCount > 0;
        replies.setVisibility(hasReplies ? View.VISIBLE : View.GONE);
        // The count text is set even when the link is hidden, so the view always holds this
        // comment's count.
        replies.setText(replies.getContext().getString(R.string.comment_replies_format, comment.replyCount));
        // Everything below only wires clicks, so an early return leaves the row display-only.
        if (fragmentView == null) {
            return;
        }
        // The reply button passes true and the replies link (below) passes false; both go through
        // onCommentClicked with the comment number.
        reply.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.onCommentClicked(comment.commentNo, true);
            }
        });
        replies.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.onCommentClicked(comment.commentNo, false);
            }
        });
        translate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.openCommentInfo(comment);
            }
        });
        more.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.showCommentMenu(v, comment);
            }
        });
        // One listener serves both the picture and the nickname. It reads the login id when
        // clicked, not when bound, so a login made after binding is taken into account.
        View.OnClickListener openWriter = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                boolean myProfile = comment.userId != null
                        && comment.userId.equals(LoginPreferences.getLoginId(v.getContext()));
                fragmentView.openProfile(comment.userId, myProfile);
            }
        };
        writerImage.setOnClickListener(openWriter);
        writerNickname.setOnClickListener(openWriter);
    }
}
