package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;

/**
 * A video with its controls: a tap plays or pauses (once enabled), a full-screen button and a close
 * button. Full screen moves the view over its whole window and back.
 */
public class PlugVideoView extends FrameLayout {
	private final VideoView videoView;
	private final TextView fullButton;
	private final TextView closeButton;
	private boolean shouldAutoplay;
	private boolean prepared;
	private boolean controlsToggleEnabled;
	private boolean fullscreen;
	private Runnable onFullScreenListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private ViewGroup normalParent;
	private int normalIndex;
	private ViewGroup.LayoutParams normalParams;

	public PlugVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		fullButton = control(context, R.string.video_full_screen, Gravity.BOTTOM | Gravity.RIGHT);
		closeButton = control(context, R.string.close, Gravity.TOP | Gravity.RIGHT);
		closeButton.setVisibility(View.GONE);
		fullButton.setOnClickListener(v -> {
			if (onFullScreenListener != null) onFullScreenListener.run();
		});
		videoView.setOnPreparedListener(mp -> {
			prepared = true;
			if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
			if (shouldAutoplay) videoView.start();
		});
	}

	private TextView control(Context context, int textRes, int gravity) {
		TextView control = new TextView(context);
		control.setText(textRes);
		control.setTextColor(Color.WHITE);
		control.setBackgroundColor(0x80000000);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		control.setPadding(padding, padding, padding, padding);
		addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
		return control;
	}

	public void setVideoURI(Uri uri) {
		prepared = false;
		videoView.setVideoURI(uri);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		videoView.setOnErrorListener(listener);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		videoView.setOnCompletionListener(listener);
	}

	/**
	 * Plays as soon as the video is prepared, or at once when it is.
	 */
	public void setShouldAutoplay(boolean shouldAutoplay) {
		this.shouldAutoplay = shouldAutoplay;
		if (shouldAutoplay && prepared && !videoView.isPlaying()) {
			videoView.start();
		}
	}

	public void setControlsToggleEnabled(boolean enabled) {
		controlsToggleEnabled = enabled;
	}

	public void setFullButtonVisibility(int visibility) {
		fullButton.setVisibility(visibility);
	}

	public void setOnFullScreenListener(Runnable listener) {
		onFullScreenListener = listener;
	}

	public void setOnVideoCloseClickListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
		closeButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void pause() {
		videoView.pause();
	}

	public void stopPlayback() {
		prepared = false;
		videoView.stopPlayback();
	}

	/**
	 * Back to an empty player that waits for a new video.
	 */
	public void resetPlayer() {
		stopPlayback();
		shouldAutoplay = false;
		controlsToggleEnabled = false;
	}

	/**
	 * true lays the view over its whole window, false puts it back where it was.
	 */
	public void setFullscreen(boolean fullscreen) {
		if (this.fullscreen == fullscreen) return;
		if (fullscreen) {
			ViewGroup content = (ViewGroup) getRootView().findViewById(android.R.id.content);
			if (content == null || !(getParent() instanceof ViewGroup)) return;
			normalParent = (ViewGroup) getParent();
			normalIndex = normalParent.indexOfChild(this);
			normalParams = getLayoutParams();
			normalParent.removeView(this);
			content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			((ViewGroup) getParent()).removeView(this);
			normalParent.addView(this, normalIndex, normalParams);
		}
		this.fullscreen = fullscreen;
		fullButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (controlsToggleEnabled && event.getAction() == MotionEvent.ACTION_UP) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			return true;
		}
		return controlsToggleEnabled || super.onTouchEvent(event);
	}
}
