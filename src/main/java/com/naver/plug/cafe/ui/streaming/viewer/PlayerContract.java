/*
 * Declares the presenter and view pair for the streaming player, both built on BaseContract. The
 * presenter takes the actions: start, stop, quality change, seeking, reporting, and loading a
 * broadcast by id, by page or as a ready WatchingStreaming. It also receives the loaded and
 * changed callbacks. The view shows what the presenter decides: the streaming itself, loading,
 * error and retry states, play or pause, controls and the chosen quality.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.util.BaseContract;

class PlayerContract {
    interface PlayerPresenter extends BaseContract.BasePresenter<PlayerView> {
        void start();
        void changeQuality(StreamingResponse.Quality quality, boolean playing);
        void reportStreaming(StreamingReportFragment.Report report);
        void loadStreamingId(String streamingId);
        void loadPage(String type, int pageId);
        void loadStreaming(WatchingStreaming streamingStreaming);
        void seekTo(int seekPosition, boolean fromUser);
        void stop();

        void onStreamingLoaded(WatchingStreaming streaming);
        void onStreamingChanged(WatchingStreaming streaming);
    }

    interface PlayerView extends BaseContract.BaseView {
        /**
         * Lets the presenter ask whether this view plays live broadcasts or videos.
         */
        WatchingStreaming.Type getPlayerType();
        void showStreaming(WatchingStreaming streaming);

        void showLoading();
        void hideLoading();
        void showError();
        void showRetry();
        void showPlaying();
        void showPaused();
        void showControls();
        void hideControls();
        void finishPlayback();

        void showQuality(StreamingResponse.Quality quality, boolean playing);
    }
}
