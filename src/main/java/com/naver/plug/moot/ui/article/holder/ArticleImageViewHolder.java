package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleData;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.viewer.MediaViewerLauncher;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

/**
 * A photo, meme or animated image of the post; a tap opens the post's media in the viewer.
 */
public class ArticleImageViewHolder {
    private final ImageView imageView;

    public ArticleImageViewHolder(View view) {
        imageView = (ImageView) view.findViewById(R.id.image);
    }

    public void bind(MootArticleFragmentView fragmentView, final Post.Content.Photo photo, final ArticleData data, boolean isMeme) {
        // The list loads a resized URL built from the image URL. The viewer gets the unresized
        // URL.
        String url = MediaUrlBuilder.build(photo.getImageUrl(), MootAccount.ARTICLES_LIST_PHOTO);
        Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.cf_img_thumb_none)
                .fitCenter().into(imageView);
        imageView.setOnClickListener(v -> MediaViewerLauncher.launchArticle(data, photo.getImageUrl()));
    }

    /** Lets go of the image when the row leaves the screen. */
    public void release() {
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
    }
}
