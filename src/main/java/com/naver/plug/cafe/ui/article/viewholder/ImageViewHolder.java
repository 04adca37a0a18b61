/*
 * Loads one attached image into its row through Glide, showing the blank-thumbnail placeholder
 * meanwhile. It implements RecyclableHolder so the list can let go of the image when the row is
 * recycled.
 */
package com.naver.plug.cafe.ui.article.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.CommentListManager;
import com.naver.plug.cafe.ui.article.holder.RecyclableHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;

/**
 * An image part of the article; lets go of the image when its row is recycled.
 */
public class ImageViewHolder implements RecyclableHolder {
    private final ImageView imageView;

    public ImageViewHolder(View view) {
        imageView = (ImageView) view.findViewById(R.id.image_view);
    }

    public void bind(ArticleFragmentView fragmentView, ImageAttachment image, CommentListManager manager) {
        Glide.with(imageView.getContext()).load(image.imageUrl).placeholder(R.drawable.cf_img_thumb_none).into(imageView);
    }

    @Override
    public void recycle() {
        // Glide.clear cancels any load still running for this view and releases its image, so a
        // recycled row does not later receive a picture meant for another row.
        Glide.clear(imageView);
    }
}
