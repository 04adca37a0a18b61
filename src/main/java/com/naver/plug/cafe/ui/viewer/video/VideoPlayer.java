/*
 * Drives the video part of a media page. bind resets the views, loads the thumbnail, and installs
 * a play handle that both the thumbnail tap and the mobile-data confirm button go through. The
 * handle stops with an alert when there is no network, shows the data alert when asked with
 * options off Wi-Fi, and otherwise calls loadVideo. loadVideo fetches play info for the vid,
 * starts playback only once encoding is complete, then sends a VideoInfoRequest. setVideoUrl plays
 * a given URL without that lookup, and until bind or setListener sets a handle, play and
 * notifyListener do nothing.
 */
package com.naver.plug.cafe.ui.viewer.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.api.requests.VideoInfoRequest;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.main.FullScreenVideoLauncher;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.network.NetworkUtils;

/**
 * 비디오 재생 관련 처리
 */
class VideoPlayer {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    PlugVideoView videoView;

    // 동영상 관련 뷰홀더
    private View errorView;
    private View encodingLayout;
    /**
     * The play handle; bind replaces it on every call, and notifyListener does nothing while it is
     * null.
     */
    private PlayerHandle listener;
    private ImageView thumbView;
    private ImageView thumbPlayButton;
    private View confirmButton;
    private View cancelButton;

    /**
     * Every view is looked up once here and reused across binds; withoutFullscreen hides the
     * player's fullscreen button.
     */
    VideoPlayer(View contentView, final boolean withoutFullscreen) {
        videoView = (PlugVideoView) contentView.findViewById(R.id.video_view);
        errorView = contentView.findViewById(R.id.video_error_view);
        encodingLayout = contentView.findViewById(R.id.video_encoding_layout);
        thumbView = (ImageView) contentView.findViewById(R.id.video_thumb);
        thumbPlayButton = (ImageView) contentView.findViewById(R.id.video_thumb_play);
        dataAlertLayout = contentView.findViewById(R.id.video_data_alert_layout);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        cancelButton = contentView.findViewById(R.id.cancel);

        if (withoutFullscreen) {
            videoView.setFullButtonVisibility(View.GONE);
        }
    }

    /**
     * Assigned in the constructor like the other views; shown by the handle when asked with
     * options off Wi-Fi, hidden by either of its buttons or once loadVideo sets the play URL.
     */
    View dataAlertLayout;

    public void bind(final Context context, final String vid, String thumbUrl) {
        // A null context or video view binds nothing, leaving the earlier handle and views as they
        // were.
        if (context == null || videoView == null) {
            return;
        }

        // 이전 상태 초기화
        dataAlertLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        encodingLayout.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        thumbPlayButton.setVisibility(View.VISIBLE);

        // The same views can be rebound to another video, so the player is reset and autoplay
        // stays off until loadVideo or setVideoUrl sets a source.
        videoView.resetPlayer();
        videoView.setShouldAutoplay(false);
        videoView.setControlsToggleEnabled(false);

        // Controls cannot be toggled until the player reports it is prepared.
        videoView.setOnPreparedListener(mp -> videoView.setControlsToggleEnabled(true));
        videoView.setOnFullScreenListener(() -> FullScreenVideoLauncher.launch(videoView));
        // On a playback error the player leaves fullscreen before the error view is shown.
        videoView.setOnErrorListener((mp, what, extra) -> {
            videoView.setFullscreen(false);
            showError(context.getString(R.string.unable_load_videos));
            return false;
        });

        // The tag holds the URL of a thumbnail load still running, and both callbacks clear it. So
        // bind(a) then bind(a) again before a arrives sends one request, while any bind after it
        // has arrived loads again.
        if (!TextUtils.equals(thumbUrl, (String) thumbView.getTag(R.id.glide_image_url_tag))) {
            // 동영상의 썸네일 사진을 세팅한다.
            thumbView.setTag(R.id.glide_image_url_tag, thumbUrl);

            Glide.with(context).load(thumbUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    thumbView.setTag(R.id.glide_image_url_tag, null);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The video view is made visible only once a thumbnail has arrived.
                    videoView.setVisibility(View.VISIBLE);
                    thumbView.setTag(R.id.glide_image_url_tag, null);

                    return false;
                }
            }).dontAnimate().into(thumbView);
        }
        // A tap asks with options, so off Wi-Fi the data alert comes first; confirm asks again
        // without options, which skips the Wi-Fi check.
        thumbView.setOnClickListener(v -> notifyListener(true));
        confirmButton.setOnClickListener(v -> {
            dataAlertLayout.setVisibility(View.GONE);
            notifyListener(false);
        });
        cancelButton.setOnClickListener(v -> dataAlertLayout.setVisibility(View.GONE));
        setListener(withOptions -> {
            // No network always stops with a message, even after the data alert was confirmed.
            if (!NetworkUtils.isConnected(context)) {
                AlertDialogFragmentView.message(context,
                        context.getString(R.string.internet_not_connected_error)).show();
                return;
            }
            if (withOptions && !NetworkUtils.isWifiConnected(context)) {
                dataAlertLayout.setVisibility(View.VISIBLE);
                return;
            }
            loadVideo(context, vid);
        });
    }

    void notifyListener(boolean withOptions) {
        if (listener != null) {
            listener.onVisibilityChanged(withOptions);
        }
    }

    void showThumb() {
        thumbView.setVisibility(View.VISIBLE);
        thumbPlayButton.setVisibility(View.VISIBLE);
    }

    void showError(String message) {
        TextView messageView = (TextView) errorView.findViewById(R.id.message);
        messageView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 플레이어 관련 api 연결
     */
    final void loadVideo(final Context context, String vid) {
        // Returns before hiding the thumbnail, so a null context or empty vid leaves the page as
        // it was.
        if (context == null || TextUtils.isEmpty(vid)) {
            return;
        }

        thumbView.setVisibility(View.GONE);
        thumbPlayButton.setVisibility(View.GONE);

        UserRequests.getVideo(vid).execute(context, new com.naver.plug.core.api.request.RequestListener<Responses.VideoPlayInfo>() {
            @Override
            public void onSuccess(Responses.VideoPlayInfo videoInfo) {
                if (videoInfo.isEncodingComplete && !TextUtils.isEmpty(videoInfo.playUrl)) { // 인코딩이 완료된 경우에만 재생한다.
                    Uri uri = UriUtils.parse(videoInfo.playUrl);
                    // A failure setting the URI is only logged; the info request below still runs.
                    try {
                        videoView.setVideoURI(uri);
                        videoView.setShouldAutoplay(true);
                        dataAlertLayout.setVisibility(View.GONE);

                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    }
                    requestVideoInfo(context, vid);
                } else {
                    // Not yet encoded or no URL: the encoding notice shows and the thumbnail stays
                    // hidden.
                    encodingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void requestVideoInfo(Context context, String vid) {
        Request<VideoInfoRequest.Result> request = VideoInfoRequest.create(vid);
        // create may give null, and then nothing is sent; the result is not read here.
        if (request != null) {
            request.execute(context);
        }
    }


    void pauseIfPlaying() {
        // Pauses only while playing, leaving a stopped player alone.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /** Plays a video's own URL at once (no play info to ask for). */
    void setVideoUrl(String url) {
        thumbView.setVisibility(View.GONE);
        thumbPlayButton.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(UriUtils.parse(url));
        videoView.setShouldAutoplay(true);
    }

    /** Told true when the video starts playing and false when it stops. */
    void setOnPlayStateChangeListener(PlugVideoView.OnPlayStateChangeListener listener) {
        videoView.setOnPlayStateChangeListener(listener);
    }

    /** Back to the thumbnail, the player stopped. */
    void reset() {
        showThumb();
        videoView.resetPlayer();
    }

    /** Starts the video as a tap on its thumbnail does (withOptions: ask first on mobile data). */
    void play(boolean withOptions) {
        notifyListener(withOptions);
    }

    public interface PlayerHandle {
        /**
         * Receives each play request from notifyListener; the handle bind installs checks the
         * network and loads the video.
         */
        void onVisibilityChanged(boolean withOptions);
    }

    PlayerHandle getListener() {
        return listener;
    }

    void setListener(PlayerHandle listener) {
        this.listener = listener;
    }

}
