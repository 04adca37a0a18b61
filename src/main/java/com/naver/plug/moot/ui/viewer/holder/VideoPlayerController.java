/*
 * Drives one video slot: a thumbnail with a play button, a data-usage confirmation overlay, an
 * error view, an encoding notice and a PlugVideoView. play resets these overlays, loads the
 * thumbnail and installs a VideoStateListener that thumbnail taps go through; that listener checks
 * connectivity and Wi-Fi before calling loadVideoUrl. loadVideoUrl requests a play key, then the
 * video URL list, and plays the first fully encoded source or shows the encoding notice. Callers
 * may read and replace the single listener slot.
 */
package com.naver.plug.moot.ui.viewer.holder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.VideoInfoRequest;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.main.FullScreenVideoLauncher;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.TextUtil;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.network.NetworkUtils;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.video.VideoLoader;
import com.naver.plug.moot.api.request.video.VideoUrlRequest;
import com.naver.plug.moot.model.video.VideoUrl;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

import java.util.ArrayList;
import java.util.List;

class VideoPlayerController {

	private static final String TAG = VideoPlayerController.class.getSimpleName();

	PlugVideoView videoView;

	View dataAlertLayout;

	private View errorView;

	private View encodingLayout;

	private ImageView thumbView;

	private ImageView playButton;

	private View confirmButton;

	private View cancelButton;

	private VideoStateListener listener;

	/**
	 * hideFullBtn hides the video view's full-screen button.
	 */
	VideoPlayerController(View parentView, boolean hideFullBtn) {
		this.videoView = (PlugVideoView) parentView.findViewById(R.id.video_view);
		this.errorView = parentView.findViewById(R.id.video_error_view);
		this.encodingLayout = parentView.findViewById(R.id.video_encoding_layout);
		this.thumbView = (ImageView) parentView.findViewById(R.id.video_thumb);
		this.playButton = (ImageView) parentView.findViewById(R.id.video_thumb_play);
		this.dataAlertLayout = parentView.findViewById(R.id.video_data_alert_layout);
		this.confirmButton = parentView.findViewById(R.id.btn_confirm);
		this.cancelButton = parentView.findViewById(R.id.cancel);
		if (hideFullBtn) {
			videoView.setFullButtonVisibility(View.GONE);
		}
	}

	public void play(Context context, String videoId, String thumbUrl) {
		if (context == null || videoView == null) {
			return;
		}

		// Every overlay is reset, so each call starts from the thumbnail and play button, whatever
		// the last state was.
		dataAlertLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		encodingLayout.setVisibility(View.GONE);
		thumbView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);

		// Playback stops and autoplay is turned off, so nothing plays until a source is set; the
		// controls toggle stays off until the player is prepared.
		videoView.stopPlayback();
		videoView.setShouldAutoplay(false);
		videoView.setControlsToggleEnabled(false);
		videoView.setOnPreparedListener(player -> videoView.setControlsToggleEnabled(true));
		videoView.setOnFullScreenListener(() -> FullScreenVideoLauncher.launch(videoView));
		// On a player error the view leaves full screen and shows the unable-to-load message.
		videoView.setOnErrorListener((player, what, extra) -> {
			videoView.setFullscreen(false);
			showError(context.getString(R.string.unable_load_videos));
			return false;
		});

		// The tag holds the URL of a thumbnail load in progress, so a repeat call with the same
		// URL skips a second load; both callbacks clear it, so later calls load again.
		if (!TextUtils.equals(thumbUrl, (String) thumbView.getTag(R.id.glide_image_url_tag))) {
			thumbView.setTag(R.id.glide_image_url_tag, thumbUrl);

			// The thumbnail width follows the current orientation.
			final int maxWidth = GlinkSdk.isLandscape() ? MootAccount.VIEWER_VIDEO_LANDSCAPE : MootAccount.VIEWER_VIDEO_PORTRAIT;
			thumbUrl = MediaUrlBuilder.build(thumbUrl, maxWidth);
			Glide.with(context)
					.load(thumbUrl)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							thumbView.setTag(R.id.glide_image_url_tag, null);
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// The video view becomes visible only once a thumbnail has loaded.
							videoView.setVisibility(View.VISIBLE);
							thumbView.setTag(R.id.glide_image_url_tag, null);
							return false;
						}
					})
					.dontAnimate()
					.into(thumbView);
		}

		// A thumbnail tap passes true, which asks for the Wi-Fi check, and confirm passes false to
		// skip it; e.g. on mobile data a tap shows the alert, then confirm hides it and loads the
		// URL.
		thumbView.setOnClickListener(v -> notifyDataAlert(true));
		confirmButton.setOnClickListener(v -> {
			dataAlertLayout.setVisibility(View.GONE);
			notifyDataAlert(false);
		});
		cancelButton.setOnClickListener(v -> dataAlertLayout.setVisibility(View.GONE));
		setListener(visibility -> {
			// With no connection an alert message is shown and nothing loads, whatever the flag.
			if (!NetworkUtils.isConnected(context)) {
				AlertDialogFragmentView.message(context,
						context.getString(R.string.internet_not_connected_error)).show();
				return;
			}
			// 모바일 데이터 사용 중이면 재생 전에 확인 안내를 보여준다
			if (visibility && !NetworkUtils.isWifiConnected(context)) {
				dataAlertLayout.setVisibility(View.VISIBLE);
				return;
			}
			loadVideoUrl(context, videoId);
		});
	}

	void notifyDataAlert(boolean visibility) {
		if (listener != null) {
			listener.onVisibilityChanged(visibility);
		}
	}

	void showThumb() {
		thumbView.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}

	private void showError(String msgText) {
		((TextView) errorView.findViewById(R.id.message)).setText(msgText);
		errorView.setVisibility(View.VISIBLE);
	}

	final void loadVideoUrl(Context context, String videoId) {
		// A null context or an empty id does nothing and leaves the thumbnail shown.
		if (context == null || TextUtils.isEmpty(videoId)) {
			return;
		}

		thumbView.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);

		MediaRequestSender.requestVideoPlayKey(
				videoId,
				key -> {
					// The play key from the first request is needed to build the URL request; a
					// null request ends the chain without any message.
					Request<VideoUrl> request = VideoUrlRequest.create(videoId, key.data.getKey());
					if (request != null) {
						request.execute(context, new com.naver.plug.core.api.request.RequestListener<VideoUrl>() {
							@Override
							public void onSuccess(VideoUrl url) {
								// A null list leaves the thumbnail hidden with neither the error
								// view nor the encoding notice shown.
								if (url.getVideos().getList() != null) {
									List<VideoUrl.Video.Info> list = url.getVideos().getList();
									List<VideoLoader.VideoQuality> qualities = new ArrayList<>();
									String firstSource = null;
									for (VideoUrl.Video.Info info : list) {
										// Only entries whose encoding is complete and whose source
										// is non-empty count; e.g. in a list of one unfinished and
										// one finished entry, the finished one is played.
										if (info.getEncodingOption().isEncodingComplete() && TextUtil.isNotEmpty(info.getSource())) {
											VideoLoader.VideoQuality quality = new VideoLoader.VideoQuality(
													info.getEncodingOption().getName(),
													info.getEncodingOption().getName(),
													info.isDefault());
											quality.setSource(info.getSource());
											qualities.add(quality);
											if (firstSource == null) {
												firstSource = info.getSource();
											}
										}
									}
									if (qualities.size() > 0) {
										// Plays the first qualifying entry, not the
										// default-flagged one.
										Uri uri = UriUtils.parse(firstSource);
										try {
											videoView.setVideoURI(uri);
											videoView.setShouldAutoplay(true);
											dataAlertLayout.setVisibility(View.GONE);
										} catch (Exception e) {
											// 재생 준비 실패는 무시한다
										}
										// After the source is set, a VideoInfoRequest for the same
										// id is executed without a result listener.
										requestPlayKey(context, videoId);
									} else {
										// No finished source yet, so the encoding notice is shown
										// instead.
										encodingLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
				},
				error -> showError(context.getString(R.string.unable_load_videos))
		);
	}

	private void requestPlayKey(Context context, String videoId) {
		final Request<VideoInfoRequest.Result> playKeyReq = VideoInfoRequest.create(videoId);
		if (playKeyReq != null) {
			playKeyReq.execute(context);
		}
	}

	/**
	 * Pauses only a playing view, so a holder that leaves the current page leaves a stopped player
	 * alone.
	 */
	void pauseIfPlaying() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	VideoStateListener getListener() {
		return this.listener;
	}

	/**
	 * Replaces the single listener slot; notifyDataAlert calls whichever listener was set last.
	 */
	void setListener(VideoStateListener listener) {
		this.listener = listener;
	}

	public interface VideoStateListener {
		void onVisibilityChanged(boolean visibility);
	}
}
