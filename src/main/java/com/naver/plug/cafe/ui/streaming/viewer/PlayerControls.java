/*
 * Drives a VideoView's on-screen controls and its automatic retries. bind hooks prepare, error and
 * completion listeners to the VideoView and, for recorded video only, shows a play/pause button
 * and a seek bar. One Handler carries two messages: a progress tick that moves the seek bar and
 * time labels while the video plays, and a delayed retry that calls the RetryListener. retryCount
 * starts at MAX_RETRY_COUNT and drops by one for each retry sent. It is reset on every successful
 * prepare and every bind, so with a listener set, at most five retries follow each other between
 * successful prepares.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.TimeFormatter;

class PlayerControls {

    private static final Logger LOG = Logger.getLogger(PlayerControls.class.getSimpleName());
    private static final int MSG_UPDATE_PROGRESS = 0x1;
    private static final int MSG_RETRY = 0x2;
    /**
     * Wait between an error, or the end of a live stream, and the retry request.
     */
    private static final int RETRY_DELAY_MS = 3000;
    private static final int MAX_RETRY_COUNT = 5;

    private final VideoView videoView;
    private final View preparedOverlay;
    private final ImageButton playPauseButton;
    private final View controlsLayout;
    private final SeekBar seekBar;
    private final TextView currentTimeView;
    private final TextView endTimeView;

    /**
     * True while the user drags the seek bar. Progress ticks stop so they do not move the bar
     * under the finger.
     */
    private boolean seeking;
    private int retryCount;

    private RetryListener retryListener;

    /**
     * Built with no Looper argument, so messages run on the thread that constructs PlayerControls,
     * which must have a Looper.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    int pos = updateProgress();
                    if (!seeking && videoView.isPlaying()) {
                        // Schedules the next tick at the next whole second of playback. At 4300 ms
                        // the delay is 1000 - 300 = 700 ms, so the clock text changes exactly on
                        // the second. The loop ends once playback pauses or a drag begins; syncUi,
                        // onPrepared and onStopTrackingTouch start it again.
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000 - (pos % 1000));
                    }
                    break;

                case MSG_RETRY:
                    sendRetryEvent();
                    break;
            }
        }
    };

    PlayerControls(VideoView videoView, View videoLayer) {
        this.videoView = videoView;

        // Black layer over the video that is lifted in onPrepared once playback can begin.
        preparedOverlay = videoLayer.findViewById(R.id.black_overlay_while_video_prepared);

        playPauseButton = (ImageButton)videoLayer.findViewById(R.id.vod_pause_play);
        controlsLayout = videoLayer.findViewById(R.id.vod_controls_layout);
        seekBar = (SeekBar)videoLayer.findViewById(R.id.vod_seek_bar);
        currentTimeView = (TextView)videoLayer.findViewById(R.id.vod_current_time);
        endTimeView = (TextView)videoLayer.findViewById(R.id.vod_end_time);
    }

    /**
     * Setting the listeners here, before the VideoView is prepared, is what lets onPrepared lift
     * the overlay and start the progress loop.
     */
    void bind(final WatchingStreaming streaming) {
        if (streaming.isVideo()) {
            setupVodControls(streaming);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                LOG.log("Video OnPrepared " + retryCount);

                preparedOverlay.setVisibility(View.GONE);

                if (streaming.isVideo()) {
                    updateProgress();
                    setPlayIcon(true);
                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                }

                // A successful prepare restores the full retry budget, so earlier failures no
                // longer count.
                resetRetryCount();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // stopPlayback releases the failed player before any retry is scheduled.
                videoView.stopPlayback();

                LOG.log("Video OnError " + retryCount);

                // Returning true marks the error as handled by the pending retry. Once the budget
                // reaches zero, false leaves the error to the VideoView's default handling.
                if (retryCount > 0) {
                    handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY_MS);
                    return true;
                } else {
                    return false;
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                LOG.log("Video OnCompletion " + retryCount);

                // The end of a live stream is treated like a dropped connection and retried while
                // the budget lasts. A finished video only switches the button back to the play
                // icon.
                switch (streaming.type) {
                    case STREAMING:
                        if (retryCount > 0) {
                            handler.sendEmptyMessageDelayed(MSG_RETRY, RETRY_DELAY_MS);
                        }
                        break;

                    case VIDEO:
                        updatePlayPauseIcon();
                        break;
                }
            }
        });

        // Each bind starts with a full budget, whatever the previous item used.
        resetRetryCount();
    }

    private void setupVodControls(WatchingStreaming streaming) {
        playPauseButton.setVisibility(View.VISIBLE);
        controlsLayout.setVisibility(View.VISIBLE);
        playPauseButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }

                syncUi();
            }
        });

        currentTimeView.setText(TimeFormatter.format(0));
        endTimeView.setText(TimeFormatter.format(streaming.durationMillis));
        // The bar works in thousandths of the duration: 1000 steps, whatever the video's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                long duration = videoView.getDuration();
                // Maps the bar back to milliseconds in long arithmetic. For example, progress 250
                // on a 600000 ms video gives 150000 ms.
                long newposition = (duration * progress) / 1000L;
                videoView.seekTo((int) newposition);
                currentTimeView.setText(formatTime((int)newposition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                // Drops any pending tick so the bar does not jump during the drag.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                updateProgress();
                updatePlayPauseIcon();
                // Restarts the tick loop that onStartTrackingTouch cancelled.
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        });
    }

    private void syncUi() {
        updateProgress();
        updatePlayPauseIcon();
        // After start, this tick restarts the loop that stopped while paused. After pause, it
        // updates the bar once and does not reschedule, because the video is no longer playing.
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private void updatePlayPauseIcon() {
        setPlayIcon(videoView.isPlaying());
    }

    private void setPlayIcon(boolean play) {
        playPauseButton.setImageResource(play ? R.drawable.cf_icon_pause_l : R.drawable.cf_icon_play_l);
    }

    private int updateProgress() {
        // While the user drags, the bar and labels are left to the touch handling, and 0 is
        // returned.
        if (videoView == null || seeking) {
            return 0;
        }

        int currentPosition = videoView.getCurrentPosition();
        int duration = videoView.getDuration();
        // Skipped while the duration is not known yet (0 or less before prepare), which also
        // avoids dividing by zero. For example, 30000 of 120000 ms gives progress 250.
        if (duration > 0) {
            // use long to avoid overflow
            long pos = 1000L * currentPosition / duration;
            seekBar.setProgress((int) pos);
        }
        int percent = videoView.getBufferPercentage();
        // Buffer percentage 0 to 100 is scaled by ten onto the 0 to 1000 bar.
        seekBar.setSecondaryProgress(percent * 10);

        // The end label now shows the player's own duration, replacing the durationMillis value
        // set in setupVodControls.
        endTimeView.setText(formatTime(duration));
        currentTimeView.setText(formatTime(currentPosition));

        return currentPosition;
    }

    private String formatTime(int timeMs) {
        return TimeFormatter.format(timeMs);
    }

    private void resetRetryCount() {
        // Counts down: the value is the number of retries still allowed.
        retryCount = MAX_RETRY_COUNT;
        LOG.log("Video initRetryCount " + retryCount);
    }

    private void sendRetryEvent() {
        // With no listener set, nothing is retried and the budget is not spent.
        if (retryListener != null) {
            retryListener.onRetry();
            retryCount--;
            LOG.log("Video sendRetryEvent " + retryCount);
        }
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface RetryListener {
        void onRetry();
    }
}
