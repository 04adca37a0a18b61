/*
 * Loads a video's thumbnail into its row through Glide, showing the blank-thumbnail placeholder
 * until it arrives. Unlike the image row, it does not implement RecyclableHolder.
 */
package com.naver.plug.cafe.ui.article.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.CommentListManager;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;

/**
 * A video part of the article: its thumbnail under a play mark.
 */
public class VideoViewHolder {
    private final ImageView thumbnail;

    public VideoViewHolder(View view) {
        thumbnail = (ImageView) view.findViewById(R.id.video_thumb);
    }

    public void bind(ArticleFragmentView fragmentView, VideoAttachment video, CommentListManager manager) {
        Glide.with(thumbnail.getContext()).load(video.thumbnail).placeholder(R.drawable.cf_img_thumb_none).into(thumbnail);
    }
}
