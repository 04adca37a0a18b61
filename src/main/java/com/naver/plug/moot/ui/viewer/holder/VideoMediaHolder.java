/*
 * Shows one video entry of the media viewer through a VideoPlayerController with its full-screen
 * button hidden. While its page is current, it plays, wraps the tap listener and follows drag
 * state on the event bus. Otherwise it pauses and unsubscribes.
 */
package com.naver.plug.moot.ui.viewer.holder;

import android.content.Context;
import android.view.View;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.squareup.otto.Subscribe;

public class VideoMediaHolder implements MediaItemHolder {

	final VideoPlayerController videoPlayer;
	private final View rootView;
	boolean dragging;
	private boolean subscribed;
	private boolean autoplay;

	public VideoMediaHolder(View view) {
		rootView = view;
		videoPlayer = new VideoPlayerController(view, true);

	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void bind(Context context, MootMediaViewerDialog.From from, MootResponses.MootMediaResponse.Data data, boolean isCurrentItem) {
		if (isCurrentItem) {
			videoPlayer.play(context, data.postVideo.content.videoId, data.postVideo.content.imageUrl);
			// play installs the controller's own listener, so it must run before this read; the
			// wrapper then delegates to that listener.
			VideoPlayerController.VideoStateListener temListener = videoPlayer.getListener();
			videoPlayer.setListener(visibility -> {
				// 드래그 중 발생한 탭은 무시한다
				if (dragging) {
					dragging = false;
					return;
				}
				temListener.onVisibilityChanged(visibility);
				EventBus.post(new MootMediaViewerDialog.ControlsVisibilityEvent(View.GONE));
			});
			videoPlayer.videoView.setOnVideoCloseClickListener(v -> {
				// Banner launches close the whole viewer; other sources return to the thumbnail
				// and show the controls again.
				if (from == MootMediaViewerDialog.From.BANNER) {
					notifyClose();
				} else {
					videoPlayer.videoView.stopPlayback();
					videoPlayer.showThumb();
					EventBus.post(new MootMediaViewerDialog.ControlsVisibilityEvent(View.VISIBLE));
				}
			});
			videoPlayer.videoView.setOnCompletionListener(player -> {
				if (from == MootMediaViewerDialog.From.BANNER) {
					notifyClose();
				}
			});

			// autoplay is a one-shot flag: the first current bind after setAutoplay(true) runs the
			// tap path as if the thumbnail were tapped, network checks included.
			if(autoplay){
				autoplay = false;
				videoPlayer.notifyDataAlert(true);
			}

			register();
		} else {
			videoPlayer.pauseIfPlaying();
			unregister();
		}
	}

	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}

	final void notifyClose() {
		EventBus.post(new MootMediaViewerDialog.CloseEvent());
	}

	private void register() {
		// The subscribed flag keeps register and unregister paired across repeated binds.
		if (!subscribed) {
			subscribed = true;
			EventBus.register(this);
		}
	}

	private void unregister() {
		if (subscribed) {
			subscribed = false;
			EventBus.unregister(this);
		}
	}

	@Subscribe
	public void onDragStateChanged(DragView.DragStateEvent event) {
		if (event.state == DragView.DragState.DRAGGING) {
			dragging = true;
		}
	}

	@Override
	public void release() {
		unregister();
	}

    @Override
    public void onEmpty() {

    }
}
