/*
 * Looks up the row's views once and refills them from an Article on each bind, so one holder can
 * serve many articles as rows are reused. Counts go through formatted string resources, the
 * subject through the highlight helper tinted with the theme's primary colour, and the thumbnail
 * through Glide.
 */
package com.naver.plug.cafe.ui.articles.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleViewUtils;
import com.naver.plug.cafe.util.DateFormatter;

/**
 * A row of an article list (item_articles_article): subject (with a search term highlighted),
 * menu, writer, date, counts, a "new" mark and the first image.
 */
public class ArticleViewHolder {
    /**
     * Found once in the constructor so bind does no lookups; each assumes the row layout has that
     * id and view type.
     */
    private final TextView title;
    private final TextView menuName;
    private final TextView writer;
    private final TextView writeDate;
    private final TextView viewCount;
    private final TextView commentCount;
    private final TextView likeCount;
    private final View newIcon;
    private final ImageView thumbnail;

    public ArticleViewHolder(View itemView) {
        title = (TextView) itemView.findViewById(R.id.title);
        menuName = (TextView) itemView.findViewById(R.id.menu_name);
        writer = (TextView) itemView.findViewById(R.id.writer_nickname);
        writeDate = (TextView) itemView.findViewById(R.id.write_date);
        viewCount = (TextView) itemView.findViewById(R.id.view_count);
        commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        likeCount = (TextView) itemView.findViewById(R.id.like_count);
        newIcon = itemView.findViewById(R.id.new_icon);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
    }

    /** highlight: the search term to mark in the subject, or null; cafeType: the cafe's type. */
    public void bind(Context context, Article article, String highlight, String cafeType) {
        title.setText(ArticleViewUtils.highlight(article.subject, highlight, GlinkSdk.getTheme().primaryColor));
        menuName.setText(article.menuName);
        writer.setText(article.writerNickname);
        writeDate.setText(DateFormatter.format(article.writeDate));
        // Each count is formatted into its string resource, so wording and number format live in
        // the resources.
        viewCount.setText(context.getString(R.string.article_view_count, article.readCount));
        commentCount.setText(context.getString(R.string.article_comment_count, article.commentCount));
        likeCount.setText(context.getString(R.string.article_like_count, article.likeCount));
        // Set both ways on every bind, since a reused row may still show the mark of its previous
        // article.
        newIcon.setVisibility(article.newArticle ? View.VISIBLE : View.GONE);
        // Empty or null URL: clearing cancels any Glide load still pending for this view, so a
        // late image from a previous article cannot appear.
        if (TextUtils.isEmpty(article.thumbnailUrl)) {
            Glide.clear(thumbnail);
            thumbnail.setVisibility(View.GONE);
        } else {
            // Shown again because a reused row may have hidden it; the placeholder shows until the
            // image loads.
            thumbnail.setVisibility(View.VISIBLE);
            Glide.with(context).load(article.thumbnailUrl).placeholder(R.drawable.cf_img_thumb_none).centerCrop().into(thumbnail);
        }
    }
}
