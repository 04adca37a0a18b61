/*
 * Shows a video block's thumbnail in the article list and opens the media viewer for the post when
 * it is tapped.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.moot.ui.article.ArticleData;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.viewer.MediaViewerLauncher;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

/**
 * A video of the post, shown by its thumbnail; a tap plays it in the viewer.
 */
public class ArticleVideoViewHolder {
    private final ImageView thumbView;

    public ArticleVideoViewHolder(View view) {
        thumbView = (ImageView) view.findViewById(R.id.video_thumb);
    }

    public void bind(MootArticleFragmentView fragmentView, final VideoAttachment video, final ArticleData data) {
        // The list image URL is built from the thumbnail with the list-video size key. The tap
        // below hands the raw thumbnail, not the built URL, to the viewer launcher along with the
        // post data.
        Glide.with(thumbView.getContext()).load(MediaUrlBuilder.build(video.thumbnail, MootAccount.ARTICLES_LIST_VIDEO))
                .placeholder(R.drawable.cf_img_thumb_none).into(thumbView);
        thumbView.setOnClickListener(v -> MediaViewerLauncher.launchArticle(data, video.thumbnail));
    }
}
