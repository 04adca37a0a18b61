/*
 * Coordinates a player screen for one live stream or recorded video, held in the mutable
 * `streaming` field, and routes the work to the collaborator stored as `view`. start() and
 * showStreaming() both lead into loadStreaming(), which hands the item to `view` and then either
 * selects its quality or puts up an error page; for a VIDEO item it also fetches a page URL.
 * showPaused() starts a 30-second repeating poll whose responses can replace the page with an
 * error, call view.start() or update the title, and showLoading() cancels that poll. The remaining
 * callbacks delete the video, report it, toggle a like and share its link, each reading whatever
 * `streaming` currently holds.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.Statistics;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.StreamingRequestFactory;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingPollingRequestBuilder;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingStatus;
import com.naver.plug.cafe.api.video.LikeResponse;
import com.naver.plug.cafe.api.video.VideoInfoResponse;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.UrlLauncher;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class StreamingViewerPresenter implements PlayerContract.PlayerView {
    /**
     * Poll period; showPaused converts it to 30,000 ms before handing it to the RepeatingTimer.
     */
    private static final int REFRESH_INTERVAL_SECONDS = 30;

    /**
     * Posted on the EventBus only after the server confirms a deletion, carrying the deleted id so
     * subscribers can match it against their own items.
     */
    public static class StreamingDeletedEvent {
        public final String streamId;

        StreamingDeletedEvent(String streamId) {
            this.streamId = streamId;
        }
    }

    /**
     * Wall-clock milliseconds recorded by start(); showPlaying measures watching time from here,
     * and the value stays 0 until start() has run.
     */
    private long startTime;
    private final Context context;
    private final PlayerContract.PlayerPresenter view;
    private final RepeatingTimer refreshTimer;
    /**
     * Current item: showStreaming replaces it, while showQuality, showError and poll responses
     * change its selected quality and title in place.
     */
    private WatchingStreaming streaming;

    /**
     * Registering through setPresenter lets the view call back into this object; the refresh timer
     * is created idle and runs only once showPaused schedules it.
     */
    StreamingViewerPresenter(Context context, PlayerContract.PlayerPresenter view, WatchingStreaming streaming) {
        this.context = context;
        this.view = view;
        this.streaming = streaming;
        this.view.setPresenter(this);
        this.refreshTimer = new RepeatingTimer();
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();

        loadStreaming();
    }

    @Override
    public void showStreaming(WatchingStreaming streaming) {
        this.streaming = streaming;

        loadStreaming();
    }

    /**
     * Shared by start() and showStreaming(): view.loadStreaming runs first, then the item type
     * decides the follow-up. A STREAMING item reselects its current quality without resetting the
     * position; a VIDEO item does the same only when encoded and otherwise shows the encoding
     * message; any other type stops after loadStreaming.
     */
    private void loadStreaming() {
        view.loadStreaming(streaming);

        switch (streaming.type) {
            case STREAMING:
                showQuality(streaming.getSelectedQuality(), false);
                break;
            case VIDEO:
                if (streaming.encoded) {
                    showQuality(streaming.getSelectedQuality(), false);
                } else {
                    showError(R.string.live_video_encoding_message, R.drawable.cf_icon_error_live);
                }


                // Sent for every VIDEO item, encoded or not, so a successful answer replaces
                // whatever page was just shown with the returned URL and mode; only success is
                // handled here.
                StreamingRequestFactory.requestVideo(streaming.streamingId)
                        .execute(context, new RequestListener<VideoInfoResponse>() {
                            @Override
                            public void onSuccess(VideoInfoResponse result) {
                                view.loadPage(result.getUrl(), result.getMode());
                            }
                        });
                break;

            default:
                break;
        }
    }

    @Override
    public void showPlaying() {
        // Integer division truncates, so 95,800 ms since start() is reported as 95 seconds.
        Statistics.sendWatchingTime((int) ((System.currentTimeMillis() - startTime) / 1000));
    }

    @Override
    public WatchingStreaming.Type getPlayerType() {
        return streaming.type;
    }

    @Override
    public void showPaused() {
        // Going through showLoading cancels any poll already running before the new one is
        // scheduled.
        showLoading();

        refreshTimer.schedule(TimeUnit.SECONDS.toMillis(REFRESH_INTERVAL_SECONDS), new Runnable() {
            // Kept per scheduled task, so the first poll of each showPaused() call passes true and
            // every later tick of that task passes false.
            private boolean first = true;

            @Override
            public void run() {
                pollStatus(first);
                first = false;
            }
        });
    }

    /**
     * Every poll carries the default parameters; live items add the first-poll flag, the live and
     * streamer ids, "KR" and the selected quality id, or null for the quality when none is
     * selected, as after showError.
     */
    private void pollStatus(boolean first) {
        StreamingPollingRequestBuilder builder = StreamingPollingRequestBuilder.create();

        builder.addDefaultParams();
        if (streaming.isStreaming()) {
            StreamingResponse.Quality selectedQuality = streaming.getSelectedQuality();
            String currentQuality = selectedQuality != null ? selectedQuality.qualityId : null;
            builder.addStreamingParams(first, streaming.liveId, "KR", currentQuality, streaming.streamerId);
        }

        StreamingLoader.pollStreaming(streaming.streamingId, builder.build())
                .execute(context, new RequestListener<StreamingPollingResponse>() {
                    @Override
                    public void onSuccess(StreamingPollingResponse response) {
                        handlePollResponse(response);
                    }
                });
    }

    private void handlePollResponse(final StreamingPollingResponse response) {
        final StreamingPollingResponse.StreamingStat streamingStatus = response.streamingStatus;
        // A response without a status skips straight to the title check below.
        if (streamingStatus != null) {
            StreamingStatus status = response.streamingStatus.status();
            switch (status) {
                case STOP:
                    showError(R.string.live_end_message, R.drawable.cf_icon_error_live);
                    break;
                case ENCODING:
                    showError(R.string.live_video_encoding_message, R.drawable.cf_icon_error_live);
                    break;
                // The reload runs only for an item that was live or a video still unencoded; an
                // encoded video ignores this status. showLoading stops polling before
                // view.start().
                case VIDEO:
                    // 인코딩이 끝났을때 새로고침
                    if (streaming.isStreaming() || (streaming.isVideo() && !streaming.encoded)) {
                        showLoading();
                        view.start();
                    }
                    break;
                case DELETED_VIDEO:
                    showError(R.string.video_already_delete_error, R.drawable.cf_icon_error_livedelete);
                    break;
                case BLOCK_STREAMING:
                    showError(R.string.streaming_block_error, R.drawable.icon_default_info_l);
                    break;
                default:
                    break;
            }
        }

        // A non-empty title that differs from the stored one is treated as the sign of a finished
        // encode; a null, empty or unchanged title leaves the item and view untouched.
        boolean videoEncoded = !TextUtils.isEmpty(response.title) && !TextUtils.equals(response.title, streaming.title);
        if (videoEncoded) {
            streaming.title = response.title;
            view.loadStreamingId(response.title);
        }
    }

    /**
     * Stops the poll started by showPaused; handlePollResponse also uses it before restarting the
     * player.
     */
    @Override
    public void showLoading() {
        refreshTimer.cancel();
    }

    private void showError(@StringRes int message, @DrawableRes int icon) {
        // Clearing the quality means later polls report no current quality until showQuality sets
        // one again.
        streaming.setSelectedQuality(null);

        view.loadPage(GlinkSdk.getString(message), icon);
    }

    @Override
    public void showQuality(StreamingResponse.Quality quality, boolean resetPosition) {
        // A null quality is ignored, so the previous selection and playback stay as they were.
        if (quality != null) {
            streaming.setSelectedQuality(quality);
            view.changeQuality(quality, resetPosition);
        }
    }

    @Override
    public void hideLoading() {
        view.onStreamingLoaded(streaming);
    }

    /**
     * Deletes the current item on the server with a progress indicator; on success it notifies
     * subscribers, shows a toast and stops the view, in that order.
     */
    @Override
    public void showRetry() {
        StreamingLoader.deleteStreamingVideo(streaming.streamingId)
                .showProgress(true)
                .execute(context, new RequestListener<Responses.AgreementResponse>() {
                    @Override
                    public void onSuccess(Responses.AgreementResponse response) {
                        EventBus.post(new StreamingDeletedEvent(streaming.streamingId));

                        Toast.makeText(context, R.string.delete_message, Toast.LENGTH_LONG).show();

                        view.stop();
                    }
                });
    }

    @Override
    public void showControls() {
        view.reportStreaming(streaming.createReport());
    }

    @Override
    public void hideControls() {
        // When the authority forbids liking, the server-supplied message is shown and no request
        // is sent.
        StreamingResponse.Authority like = streaming.authority.like;
        if (!like.able) {
            Toast.makeText(context, like.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        StreamingRequestFactory.toggleLike(context, streaming.streamingId, new RequestListener<LikeResponse>() {
            @Override
            public void onSuccess(LikeResponse result) {
                // The response's count and reacted flag are passed on together so the view shows
                // the server's state after the toggle.
                view.seekTo(result.count, result.isReacted);
            }
        });
    }

    @Override
    public void finishPlayback() {
        UrlLauncher.share(
                context,
                GlinkSdk.getString(R.string.share_url),
                streaming.linkUrl
        );
    }

    @Override
    public void showError() {
        view.onStreamingChanged(streaming);
    }

}
