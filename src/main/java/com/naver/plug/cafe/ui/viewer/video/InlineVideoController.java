/*
 * Drives inline video playback for one media viewer page. bind either gives the player a direct
 * video URL, or binds it by vid and wires play-state, close and completion listeners that post
 * MediaViewerDialog events on the EventBus. While bound with playing true, the controller stays
 * registered on the bus so onDragEvent can flag drags, and a flagged drag makes the next
 * play-state change be swallowed. Binding with playing false pauses the player and unregisters,
 * and release also unregisters. setPendingPlay must be called before bind for playback to start
 * right after binding.
 */
package com.naver.plug.cafe.ui.viewer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.event.EventBus;
import com.squareup.otto.Subscribe;

/**
 * 미디어뷰어 인라인재생 비디오뷰에 대한 VideoPlaybackController 구현객체.
 */
public class InlineVideoController implements VideoPlaybackController {

    private final View view;
    final VideoPlayer player;
    /**
     * Keeps bus registration paired, so repeated bind(true), bind(false) or release calls register
     * or unregister at most once.
     */
    private boolean registered;
    /**
     * One-shot request to start playback on the next vid-based bind. It is cleared when consumed.
     */
    private boolean pendingPlay;
    /**
     * Set by onDragEvent and cleared by the next play-state change.
     */
    boolean dragged;

    public InlineVideoController(View view) {
        this.view = view;
        player = new VideoPlayer(view, true);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void bind(final Context context, final MediaViewerDialog.From from, final ArticleMedia media, boolean playing) {
        if (playing) {
            if (media.hasVideoUrl(true)) {
                player.setVideoUrl(media.getVideoUrl(true));
            } else {
                player.bind(context, media.vid, media.logoImage);

                // The handle is fetched once here so the lambda below can forward later play-state
                // changes to it.
                VideoPlayer.PlayerHandle handle = player.getListener();
                player.setOnPlayStateChangeListener(playState -> {
                    // The first play-state change after a drag only clears the flag. Neither the
                    // handle nor the bus is notified for that change.
                    if (dragged) {
                        dragged = false;
                    } else {
                        handle.onVisibilityChanged(playState);
                        EventBus.post(new MediaViewerDialog.VisibilityEvent(View.GONE));
                    }
                });

                player.videoView.setOnVideoCloseClickListener(v -> {
                    // A viewer opened from a banner closes the whole dialog. Other viewers stop
                    // and reset the player and post VISIBLE, the reverse of the GONE posted on a
                    // play-state change.
                    if (from == MediaViewerDialog.From.BANNER) {
                        postCloseRequest();
                    } else {
                        player.videoView.stopPlayback();
                        player.reset();
                        EventBus.post(new MediaViewerDialog.VisibilityEvent(View.VISIBLE));
                    }
                });

                player.videoView.setOnCompletionListener(mediaPlayer -> {
                    if (from == MediaViewerDialog.From.BANNER) {
                        postCloseRequest(); // 재생이 끝나면, 바로 다이얼로그를 닫는다.
                    }
                });

                // Only this vid path consumes the flag. The URL path above leaves it set.
                if (pendingPlay) {
                    pendingPlay = false;
                    player.play(true);
                }
            }
            // Registration happens on both the URL and vid paths, so drag events are observed
            // whenever this page is playing.
            registerBus();

        } else {
            player.pauseIfPlaying();
            unregisterBus();
        }
    }

    public void setPendingPlay(boolean pendingPlay) {
        this.pendingPlay = pendingPlay;
    }

    @Override
    public void onAttach() {
    }

    /**
     * 닫기버튼을 요청할때 발행하는 이벤트
     */
    final void postCloseRequest() {
        EventBus.post(new MediaViewerDialog.CloseEvent());
    }

    private void registerBus() {
        if (!registered) {
            registered = true;
            EventBus.register(this);
        }
    }

    private void unregisterBus() {
        if (registered) {
            registered = false;
            EventBus.unregister(this);
        }
    }

    @Subscribe
    public void onDragEvent(DragView.DragStateEvent event) {
        // Only the DRAGGING state sets the flag. Other states leave it as it is until the
        // play-state listener clears it.
        if (event.state == DragView.DragState.DRAGGING) {
            dragged = true;
        }
    }

    @Override
    public void release() {
        unregisterBus();
    }
}
