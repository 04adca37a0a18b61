/*
 * Binds one post to a list row's views. It fills in the title, optionally highlighted for a search
 * term, plus the writer line, date and comment count, the read count on large screens, and a
 * thumbnail with at most one media-type badge. The constructor looks up all child views once. bind
 * can then run again whenever the row is reused, so it resets the thumbnail and all three badges
 * on every call.
 */
package com.naver.plug.moot.ui.articles.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.util.CommentCountFormatter;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class ArticleItemHolder {
    private static final String DATE_FORMAT = "d MMM, yyyy h:mma";

    /**
     * Opening bold marker that is stripped, together with the closing tag, from titles before
     * highlighting, so the highlight works on plain text.
     */
    private static final String BOLD_TAG = "<b>";

    private final TextView titleView;
    private final TextView writerView;
    private final TextView dateView;
    private final TextView viewCountView;
    private final TextView commentCountView;

    private final View thumbnailLayout;
    private final ImageView thumbnailImage;
    private final ImageView movieIcon;
    private final ImageView gifIcon;
    private final ImageView memeIcon;

    public ArticleItemHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        writerView = (TextView) view.findViewById(R.id.writer_nickname);
        dateView = (TextView) view.findViewById(R.id.write_date);
        viewCountView = (TextView) view.findViewById(R.id.view_count);
        commentCountView = (TextView) view.findViewById(R.id.comment_count);

        thumbnailLayout = view.findViewById(R.id.thumbnail_layout);
        thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail_image);
        movieIcon = (ImageView) view.findViewById(R.id.movie_icon);
        gifIcon = (ImageView) view.findViewById(R.id.gif_icon);
        memeIcon = (ImageView) view.findViewById(R.id.meme_icon);
    }

    /**
     * A null or empty highlightTerm shows the title unchanged. Otherwise the stripped title is
     * highlighted in the theme's primary color.
     */
    public void bind(Context context, Post post, String highlightTerm) {
        if (TextUtils.isEmpty(highlightTerm)) {
            titleView.setText(post.getTitle());
        } else {
            // replaceAll treats these tags as regular expressions, but they contain no special
            // characters, so they match literally.
            String postTitle = post.getTitle().replaceAll(BOLD_TAG, "").replaceAll("</b>", "");
            CharSequence title = ArticleViewUtils.highlight(postTitle, highlightTerm, GlinkSdk.getTheme().primaryColor);
            titleView.setText(title);
        }

        // The writer text is set only when both the author and the user name exist. With a
        // non-zero level and a user title, it reads "name | Lv3 title" when the level is displayed
        // and "name | title" when it is not. Otherwise it shows just the name.
        if (post.getAuthor() != null && post.getAuthor().getUserName() != null) {
            if (post.getAuthor().getLevel() != 0 && post.getAuthor().getUserTitle() != null) {
                StringBuilder writer = new StringBuilder();
                if (post.getAuthor().isDisplayLevel()) {
                    writer.append(post.getAuthor().getUserName());
                    writer.append(" | Lv");
                    writer.append(post.getAuthor().getLevel());
                    writer.append(" ");
                    writer.append(post.getAuthor().getUserTitle());
                } else {
                    writer.append(post.getAuthor().getUserName());
                    writer.append(" | ");
                    writer.append(post.getAuthor().getUserTitle());
                }

                writerView.setText(writer.toString());
            } else {
                writerView.setText(post.getAuthor().getUserName());
            }
        }

        dateView.setText(DateFormatter.format(post.getCreatedAt()));
        commentCountView.setText(CommentCountFormatter.format(context, post.getCommentCount(), 999));
        // The read count is made visible only on large screens. On other screens its visibility is
        // left untouched.
        if (GlinkSdk.isLargeScreen()) {
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.valueOf(post.getReadCount()));
        }

        // Hidden first, so a reused row never keeps an earlier post's thumbnail when this post has
        // no image.
        thumbnailLayout.setVisibility(View.GONE);
        String thumbUrl = null;
        boolean isVideo = false;
        boolean isGif = false;
        boolean isMeme = false;
        // Scans every content block. The first photo, video, meme or giphy block with a non-empty
        // image URL supplies the thumbnail, and later blocks only fill it if it is still empty.
        // The video, meme and gif flags are set by any such block anywhere in the post.
        for (Post.Content content : post.getContents()) {
            if (content.getContentType() == Post.Content.TYPE.PHOTO) {
                if (TextUtils.isEmpty(thumbUrl)) {
                    Post.PhotoContent photo = (Post.PhotoContent) content;
                    thumbUrl = photo.getContent().getImageUrl();
                }
            } else if (content.getContentType() == Post.Content.TYPE.VIDEO) {
                if (TextUtils.isEmpty(thumbUrl)) {
                    Post.VideoContent video = (Post.VideoContent) content;
                    thumbUrl = video.getContent().getImageUrl();
                }
                isVideo = true;
            } else if (content.getContentType() == Post.Content.TYPE.MEME) {
                if (TextUtils.isEmpty(thumbUrl)) {
                    Post.MemeContent meme = (Post.MemeContent) content;
                    thumbUrl = meme.getContent().getImageUrl();
                }
                isMeme = true;
            } else if (content.getContentType() == Post.Content.TYPE.GIPHY) {
                if (TextUtils.isEmpty(thumbUrl)) {
                    Post.GiphyContent giphy = (Post.GiphyContent) content;
                    thumbUrl = giphy.getContent().getImageUrl();
                }
                isGif = true;
            }
        }

        if (!TextUtils.isEmpty(thumbUrl)) {
            thumbnailLayout.setVisibility(View.VISIBLE);

            String thumbUrlWithSize;
            // Video sizing is chosen whenever the post has any video block, even if the thumbnail
            // came from an earlier photo. Meme and giphy thumbnails use photo sizing.
            if (isVideo) {
                thumbUrlWithSize = MediaUrlBuilder.build(thumbUrl, MootAccount.ARTICLES_LIST_VIDEO);
            } else {
                thumbUrlWithSize = MediaUrlBuilder.build(thumbUrl, MootAccount.ARTICLES_LIST_PHOTO);
            }

            Glide.with(context).load(thumbUrlWithSize)
                    .centerCrop().into(thumbnailImage);
        }

        // At most one badge is shown, with priority video, then gif, then meme. For example, a
        // post with both a giphy and a meme block shows only the gif icon. Every branch sets all
        // three icons, so a reused row drops stale badges.
        if (isVideo) {
            movieIcon.setVisibility(View.VISIBLE);
            gifIcon.setVisibility(View.GONE);
            memeIcon.setVisibility(View.GONE);
        } else if (isGif) {
            movieIcon.setVisibility(View.GONE);
            gifIcon.setVisibility(View.VISIBLE);
            memeIcon.setVisibility(View.GONE);
        } else if (isMeme) {
            movieIcon.setVisibility(View.GONE);
            gifIcon.setVisibility(View.GONE);
            memeIcon.setVisibility(View.VISIBLE);
        } else {
            movieIcon.setVisibility(View.GONE);
            gifIcon.setVisibility(View.GONE);
            memeIcon.setVisibility(View.GONE);
        }
    }
}
