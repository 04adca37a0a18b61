/*
 * Shows a link preview row and routes its tap to the listener passed to bind, which the article
 * side implements to open the snippet's URL.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;

/**
 * A link preview: title, description and image; a tap opens the link.
 */
public class ArticleSnippetViewHolder {

    /** The article's side of a link preview: opening it. */
    public interface OnSnippetClickListener {
        void openSnippetUrl(Post.Content.Snippet snippet);
    }

    /**
     * Kept so the whole row, not just the image, takes the tap.
     */
    private final View rootView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final ImageView imageView;

    public ArticleSnippetViewHolder(View view) {
        rootView = view;
        titleView = (TextView) view.findViewById(R.id.snippet_title);
        descriptionView = (TextView) view.findViewById(R.id.snippet_description);
        imageView = (ImageView) view.findViewById(R.id.snippet_image);
    }

    public void bind(final Post.Content.Snippet snippet, final OnSnippetClickListener listener) {
        titleView.setText(snippet.getTitle());
        descriptionView.setText(snippet.getDescription());
        // The placeholder shows until Glide delivers the preview image.
        Glide.with(imageView.getContext()).load(snippet.getImageUrl()).placeholder(R.drawable.cf_img_thumb_none).into(imageView);
        rootView.setOnClickListener(v -> listener.openSnippetUrl(snippet));
    }
}
