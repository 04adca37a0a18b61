/*
 * Fills one list item view with either a live broadcast or a recorded video, reusing the same
 * child views for both kinds. The constructor looks up the children once. bindStreaming and
 * bindVideo then each set every view whose state differs between the kinds: the live icon, play
 * time, encoding marker, play overlay and the icons beside the counts. Because of that, a view
 * first bound to one kind can be rebound to the other. Both methods load the thumbnail through
 * loadThumbnail, which hides the image until Glide delivers a bitmap.
 */
package com.naver.plug.cafe.ui.streaming.streamings.popular;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingVideosResponse;
import com.naver.plug.cafe.api.streaming.StreamingsResponse;
import com.naver.plug.cafe.util.CommentCountFormatter;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.TimeFormatter;

import java.util.concurrent.TimeUnit;

public class StreamingItemView {

    private final ImageView thumbnail;
    private final ImageView liveIcon;
    private final TextView playTime;
    private final TextView nicknameTime;
    private final TextView title;
    private final TextView viewCount;
    private final TextView likeCount;
    private final View encodingIndicator;
    private final View playThumb;

    public StreamingItemView(View streamingItemView) {
        thumbnail = (ImageView) streamingItemView.findViewById(R.id.streaming_thumbnail);
        liveIcon = (ImageView) streamingItemView.findViewById(R.id.live_icon);
        playTime = (TextView) streamingItemView.findViewById(R.id.play_time);
        nicknameTime = (TextView) streamingItemView.findViewById(R.id.streamer_nickname_time);
        title = (TextView) streamingItemView.findViewById(R.id.streaming_title);
        viewCount = (TextView) streamingItemView.findViewById(R.id.view_count);
        likeCount = (TextView) streamingItemView.findViewById(R.id.like_count);
        encodingIndicator = streamingItemView.findViewById(R.id.live_encoding);
        playThumb = streamingItemView.findViewById(R.id.play_thumb);
    }

    /**
     * Live entries have no length or upload date, so the play time is hidden and the nickname line
     * holds only the name.
     */
    public void bindStreaming(Context context, StreamingsResponse.Streaming item) {
        loadThumbnail(context, item.thumbnailImage);
        playTime.setVisibility(View.GONE);
        liveIcon.setVisibility(View.VISIBLE);
        nicknameTime.setText(item.nickName);
        title.setText(item.title);
        viewCount.setText(CommentCountFormatter.format(context, item.viewCount, Integer.MAX_VALUE));
        likeCount.setText(CommentCountFormatter.format(context, item.likeCount, Integer.MAX_VALUE));
        encodingIndicator.setVisibility(View.GONE);
        playThumb.setVisibility(View.GONE);
        // The icon beside each count depends on the item kind. It is set on every bind because the
        // view may still carry the other kind's icon.
        viewCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_liveread_s, 0, 0, 0);
        likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_dublelike_3_s, 0, 0, 0);
    }

    public void bindVideo(Context context, StreamingVideosResponse.StreamingVideo item) {
        loadThumbnail(context, item.thumbnailImage);
        playTime.setVisibility(View.VISIBLE);
        // playTime is multiplied by the milliseconds in one second, so 125 becomes 125000 before
        // TimeFormatter turns it into text.
        playTime.setText(TimeFormatter.format((int)(item.playTime * TimeUnit.SECONDS.toMillis(1))));
        liveIcon.setVisibility(View.GONE);
        title.setText(item.title);
        viewCount.setText(CommentCountFormatter.format(context, item.viewCount, Integer.MAX_VALUE));
        likeCount.setText(CommentCountFormatter.format(context, item.videoLikeCount, Integer.MAX_VALUE));
        // The encoding marker shows only while the video is not yet encoded.
        encodingIndicator.setVisibility(item.encoded ? View.GONE : View.VISIBLE);
        playThumb.setVisibility(View.VISIBLE);
        // Name and formatted creation date are joined with a spaced middle dot, as in "name ·
        // date".
        nicknameTime.setText(item.nickName + " \u00b7 " + DateFormatter.format(item.createDateTime));
        viewCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_vod_play_s, 0, 0, 0);
        likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cf_icon_like_3_s, 0, 0, 0);
    }

    private void loadThumbnail(Context context, String thumbnailUrl) {
        // Hidden first so a recycled view does not show the previous item's picture while the new
        // one loads. Only onResourceReady makes it visible again, so after a failed load it stays
        // hidden.
        thumbnail.setVisibility(View.INVISIBLE);
        Glide.with(context).load(thumbnailUrl).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                StreamingItemView.this.thumbnail.setVisibility(View.VISIBLE);
                // Returning false lets Glide still set the bitmap on the view. The listener only
                // changes visibility.
                return false;
            }
        }).into(thumbnail);
    }
}
