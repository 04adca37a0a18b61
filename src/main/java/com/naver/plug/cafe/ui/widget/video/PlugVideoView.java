/*
 * Wraps a VideoView with two buttons laid over its top-end corner, and forwards playback calls and
 * media listeners to the inner player. Its own prepared callback runs the caller's prepared
 * listener and then starts playback when autoplay is on. start and pause also report the new play
 * state to a listener. Full screen moves this view out of its parent into the window's content
 * view and later back, using the remembered parent, index and params.
 */
package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;

/**
 * A video with the library's controls: a close button and a full-screen button over the picture,
 * shown and hidden by a tap once the video is prepared (when toggling is enabled). It starts by
 * itself once prepared when autoplay is on.
 */
public class PlugVideoView extends FrameLayout {

    public interface OnFullScreenListener {
        void onFullScreen();
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChanged(boolean playing);
    }

    private final VideoView videoView;
    private final LinearLayout controls;
    private final Button fullButton;
    private final Button closeButton;
    private boolean shouldAutoplay;
    private boolean controlsToggleEnabled;
    private OnFullScreenListener fullScreenListener;
    /**
     * Held here instead of being set on the inner VideoView, because the constructor's prepared
     * callback occupies that slot and calls this listener.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    private OnPlayStateChangeListener playStateListener;
    /**
     * Where the view sat before going full screen: parent, child index and layout params, restored
     * when full screen ends.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public PlugVideoView(Context context) {
        this(context, null);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controls = new LinearLayout(context);
        // The controls start hidden; the click handler below toggles them when toggling is
        // enabled.
        controls.setVisibility(View.GONE);
        fullButton = new Button(context);
        fullButton.setText(R.string.video_full_screen);
        closeButton = new Button(context);
        closeButton.setText(R.string.video_close);
        controls.addView(fullButton);
        controls.addView(closeButton);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        fullButton.setOnClickListener(v -> {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreen();
            }
        });
        // Each prepare runs the caller's listener first, so it sees the prepared player before
        // autoplay calls start.
        videoView.setOnPreparedListener(mp -> {
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (shouldAutoplay) {
                start();
            }
        });
        // A tap anywhere on this layout flips the controls between visible and gone; with toggling
        // disabled the tap does nothing.
        setOnClickListener(v -> {
            if (controlsToggleEnabled) {
                controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        videoView.setOnErrorListener(listener);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener);
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        fullScreenListener = listener;
    }

    public void setOnVideoCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setFullButtonVisibility(int visibility) {
        fullButton.setVisibility(visibility);
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void setControlsToggleEnabled(boolean enabled) {
        controlsToggleEnabled = enabled;
        // Disabling also hides controls that are showing, because no tap could hide them
        // afterwards.
        if (!enabled) {
            controls.setVisibility(View.GONE);
        }
    }

    /** true lays the view over its whole window, false puts it back where it was. */
    public void setFullscreen(boolean fullscreen) {
        // The full-screen button's selected state doubles as the current mode, so a call with the
        // current value returns at once.
        if (fullButton.isSelected() == fullscreen) return;
        if (fullscreen) {
            ViewGroup content = (ViewGroup) getRootView().findViewById(android.R.id.content);
            // Without a content view or a ViewGroup parent there is nowhere to move to or return
            // to, so the mode stays as it is.
            if (content == null || !(getParent() instanceof ViewGroup)) return;
            normalParent = (ViewGroup) getParent();
            // The index and params are saved before removal; putting the view back at the same
            // index keeps its order among siblings.
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            normalParent.removeView(this);
            // MATCH_PARENT makes it cover the whole content area.
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            ((ViewGroup) getParent()).removeView(this);
            normalParent.addView(this, normalIndex, normalParams);
        }
        fullButton.setSelected(fullscreen);
    }

    /** Back to no video: playback stopped, controls hidden. */
    public void resetPlayer() {
        videoView.stopPlayback();
        controls.setVisibility(View.GONE);
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        playStateListener = listener;
    }

    public void start() {
        videoView.start();
        // Reports playing right after asking the player to start, without checking isPlaying.
        notifyPlayState(true);
    }

    public void pause() {
        videoView.pause();
        notifyPlayState(false);
    }

    private void notifyPlayState(boolean playing) {
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(playing);
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void seekTo(int millis) {
        videoView.seekTo(millis);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }
}
