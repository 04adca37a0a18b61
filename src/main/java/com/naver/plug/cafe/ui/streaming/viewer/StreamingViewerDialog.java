/*
 * Shows a live stream or a recorded video in a full-screen dialog fragment. show opens it at most
 * once per activity, with the type and id in its arguments; onCreate reads them back, and
 * onViewCreated wires the views and calls start. start loads the stream through StreamingLoader.
 * The first answer builds and starts a StreamingViewerPresenter with this screen, and later
 * answers go to the presenter held from setPresenter. loadStreaming stores the stream and its two
 * counts, which seekTo, showCounts and the two bus subscribers keep current, and adds the chat for
 * a live; loadPage and showPage swap playback for a message page.
 */
package com.naver.plug.cafe.ui.streaming.viewer;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.api.streaming.StreamingStatus;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.animation.LikeSurfaceView;
import com.naver.plug.cafe.ui.streaming.chat.ChatPresenter;
import com.naver.plug.cafe.ui.streaming.chat.ChattingFragment;
import com.naver.plug.cafe.ui.streaming.chat.StreamingChatManager;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.squareup.otto.Subscribe;

/**
 * The screen that watches a live stream or a recorded video: the player, its title and counts,
 * like, share, quality, report and (for the owner's video) delete, the viewer's chat for a live,
 * and a message page when the stream has ended, is encoding, was deleted or blocked. The
 * presenter (StreamingViewerPresenter) drives it through PlayerContract, whose role names are
 * swapped: this screen is the contract's PlayerPresenter.
 */
public class StreamingViewerDialog extends BaseDialogFragment implements PlayerContract.PlayerPresenter {
    /**
     * One tag both shows the dialog and finds an open one, so a second show on the same activity
     * does nothing.
     */
    private static final String TAG = "streaming-viewer-fragment";

    /**
     * type and streamingId start from the arguments, but loadStreaming and loadStreamingId replace
     * them, so a later start reloads whatever stream was set last.
     */
    private WatchingStreaming.Type type;
    private String streamingId;
    /**
     * Null until setPresenter; start uses that to choose between building a presenter and reusing
     * this one.
     */
    private PlayerContract.PlayerView presenter;
    private ChatPresenter chatPresenter;
    /**
     * Set by loadStreaming; showQualityMenu returns early while it is still null.
     */
    private WatchingStreaming streaming;

    private VideoView videoView;
    private PlayerControls controls;
    private LikeSurfaceView likeSurface;
    private TextView title;
    private TextView nickname;
    private TextView counts;
    private View page;
    private ImageView pageIcon;
    private TextView pageText;
    private View delete;
    /**
     * Seeded from the loaded stream, then kept current by onViewerCount and seekTo; showCounts
     * renders both.
     */
    private int viewerCount;
    private int likeCount;

    public static void showStreaming(Context context, String streamingId) {
        show(context, WatchingStreaming.Type.STREAMING, streamingId);
    }

    public static void showVideo(Context context, String videoId) {
        show(context, WatchingStreaming.Type.VIDEO, videoId);
    }

    /** Shown over the activity the context is; any other context shows nothing. */
    private static void show(Context context, WatchingStreaming.Type type, String streamingId) {
        // Only an Activity gives a FragmentManager to show the dialog in, so any other context
        // returns here.
        if (!(context instanceof Activity)) {
            return;
        }
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        if (fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        StreamingViewerDialog dialog = new StreamingViewerDialog();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putSerializable("com.naver.glink.ARG_TYPE", type);
        args.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the stream from the arguments lets a recreated fragment show the same stream.
        type = (WatchingStreaming.Type) getArguments().getSerializable("com.naver.glink.ARG_TYPE");
        streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, when the dialog's window exists.
        setFullScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = (VideoView) view.findViewById(R.id.streaming_viewer_video);
        // PlayerControls gets the video view and the whole layout; its retry listener replays the
        // selected quality.
        controls = new PlayerControls(videoView, view);
        controls.setRetryListener(new PlayerControls.RetryListener() {
            @Override
            public void onRetry() {
                // A dropped live is played again, and polled meanwhile in case it has ended.
                presenter.showPaused();
                // reset false keeps the current playback position; the stream must already be
                // loaded by now.
                changeQuality(streaming.getSelectedQuality(), false);
            }
        });
        likeSurface = (LikeSurfaceView) view.findViewById(R.id.streaming_viewer_like_surface);
        title = (TextView) view.findViewById(R.id.streaming_viewer_title);
        nickname = (TextView) view.findViewById(R.id.streaming_viewer_nickname);
        counts = (TextView) view.findViewById(R.id.streaming_viewer_counts);
        page = view.findViewById(R.id.streaming_viewer_page);
        pageIcon = (ImageView) view.findViewById(R.id.streaming_viewer_page_icon);
        pageText = (TextView) view.findViewById(R.id.streaming_viewer_page_text);
        delete = view.findViewById(R.id.streaming_viewer_delete);

        // Each button forwards to the presenter or to a local method. The like click also asks the
        // chat presenter, which exists only after a live has been loaded.
        view.findViewById(R.id.streaming_viewer_like).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.hideControls();
                if (chatPresenter != null) {
                    chatPresenter.checkLikeAuthority();
                }
            }
        });
        view.findViewById(R.id.streaming_viewer_share).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.finishPlayback();
            }
        });
        view.findViewById(R.id.streaming_viewer_report).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.showControls();
            }
        });
        delete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.showRetry();
            }
        });
        view.findViewById(R.id.streaming_viewer_quality).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showQualityMenu(v);
            }
        });
        // stop dismisses the dialog only while it is still attached.
        view.findViewById(R.id.streaming_viewer_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                stop();
            }
        });

        // Loading starts once every view is found, so every callback that touches views finds them
        // set.
        start();
    }

    @Override
    public void onDestroyView() {
        // The presenter is still null if the first load never answered.
        if (presenter != null) {
            // Stops the status polling.
            presenter.showLoading();
        }
        // Releases the player when the view goes away; the like animation is stopped too.
        videoView.stopPlayback();
        likeSurface.hide();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(PlayerContract.PlayerView presenter) {
        this.presenter = presenter;
    }

    /** Loads the stream (a live that has ended comes back as its video) and starts presenting it. */
    @Override
    public void start() {
        StreamingLoader.loadStreaming(getActivity(), type, streamingId, new StreamingLoader.StreamingCallback() {
            @Override
            public void onLoaded(WatchingStreaming loaded) {
                // The answer can come after the dialog closed, when getActivity would be null.
                if (!isAdded()) return;
                if (presenter == null) {
                    // First load: a new presenter is made with this screen and the stream, then
                    // started.
                    new StreamingViewerPresenter(getActivity(), StreamingViewerDialog.this, loaded).start();
                } else {
                    // Later loads, such as those from loadStreamingId, go to the presenter that
                    // already exists.
                    presenter.showStreaming(loaded);
                }
            }

            @Override
            public void onError(PlugError error) {
                if (!isAdded()) return;
                // A failed load shows the server's message and closes the viewer.
                Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                dismiss();
            }
        });
    }

    @Override
    public void stop() {
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void loadStreaming(WatchingStreaming streaming) {
        // Type and id follow the stream actually loaded, so the bus filters and any later start
        // use it.
        this.streaming = streaming;
        this.type = streaming.type;
        this.streamingId = streaming.streamingId;
        // Both counts are reset from the new stream, so no count is carried over from a previous
        // one.
        viewerCount = streaming.viewCount;
        likeCount = streaming.likeCount;
        // Hides a message page left from a previous stream.
        page.setVisibility(View.GONE);
        // Delete shows only for a video that is the member's own and whose deletion authority is
        // able; a live, or someone else's video, hides it.
        delete.setVisibility(streaming.isVideo() && streaming.own && streaming.authority.deletion.able ? View.VISIBLE : View.GONE);
        onStreamingLoaded(streaming);
        controls.bind(streaming);
        // The chat exists only for a live.
        if (streaming.isStreaming()) {
            showChatting(streaming);
        }
    }

    /** The viewer's chat, under this stream's presenter. */
    private void showChatting(WatchingStreaming streaming) {
        // The chat fragment already in the container is reused, so it is added once; a new
        // ChatPresenter is still made on each load.
        ChattingFragment chattingFragment = (ChattingFragment) getChildFragmentManager().findFragmentById(R.id.streaming_viewer_chatting);
        if (chattingFragment == null) {
            chattingFragment = ChattingFragment.newInstance(false);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.streaming_viewer_chatting, chattingFragment)
                    .commit();
        }
        chatPresenter = new ChatPresenter(getActivity(), chattingFragment, streaming);
    }

    @Override
    public void changeQuality(StreamingResponse.Quality quality, boolean reset) {
        // Without a quality there is nothing to play.
        if (quality == null) return;
        // reset restarts from 0, otherwise the position is kept: at 42000 ms the new URI is sought
        // to 42000; position 0 skips the seek.
        int position = reset ? 0 : videoView.getCurrentPosition();
        videoView.setVideoURI(Uri.parse(quality.url));
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        // Tells the presenter that playback has started.
        presenter.showPlaying();
    }

    private void showQualityMenu(View anchor) {
        // No stream, or a stream with no qualities, opens no menu.
        if (streaming == null || streaming.qualities.isEmpty()) return;
        PopupMenu menu = new PopupMenu(getActivity(), anchor);
        for (int i = 0; i < streaming.qualities.size(); i++) {
            // Each item's id is its index in streaming.qualities, which the click handler uses to
            // get the quality back.
            menu.getMenu().add(Menu.NONE, i, i, streaming.qualities.get(i).title);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A picked quality goes through the presenter with reset false, so playback keeps
                // its position.
                presenter.showQuality(streaming.qualities.get(item.getItemId()), false);
                return true;
            }
        });
        menu.show();
    }

    /**
     * A message with its icon over the player (ended, encoding, deleted, blocked), or the play page
     * of a video, whose mode is the video's status code: a video that can't be played gets its
     * message.
     */
    @Override
    public void loadPage(String textOrUrl, int iconOrMode) {
        // An answer can come after the screen was closed.
        if (!isAdded()) return;
        // A value starting with "http" is a play page, and iconOrMode is then a status code: only
        // encoding, deleted and blocked get a message, and any other status leaves the screen as
        // it is. Any other value is message text with a drawable id.
        if (textOrUrl != null && textOrUrl.startsWith("http")) {
            switch (StreamingStatus.from(iconOrMode)) {
                case ENCODING:
                    showPage(getString(R.string.live_video_encoding_message), R.drawable.cf_icon_error_live);
                    break;
                case DELETED_VIDEO:
                    showPage(getString(R.string.video_already_delete_error), R.drawable.cf_icon_error_livedelete);
                    break;
                case BLOCK_VIDEO:
                    showPage(getString(R.string.streaming_block_error), R.drawable.icon_default_info_l);
                    break;
                default:
                    break;
            }
            return;
        }
        // Here textOrUrl is the text and iconOrMode a drawable resource.
        showPage(textOrUrl, iconOrMode);
    }

    private void showPage(String text, int icon) {
        // Playback stops before the page covers the player.
        videoView.stopPlayback();
        pageIcon.setImageResource(icon);
        pageText.setText(text);
        page.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadStreamingId(String streamingId) {
        if (!isAdded()) return;
        // start then goes to the existing presenter's showStreaming with the new id.
        this.streamingId = streamingId;
        start();
    }

    /** The like count and whether the member likes it, as the server answered the like. */
    @Override
    public void seekTo(int likeCount, boolean reacted) {
        if (!isAdded()) return;
        this.likeCount = likeCount;
        // addLike(true) here, unlike the addLike(false) for chat reactions; the counts are
        // refreshed either way.
        if (reacted) {
            likeSurface.addLike(true);
        }
        showCounts();
    }

    @Override
    public void reportStreaming(StreamingReportFragment.Report report) {
        // The report authority decides: when it is not able, its error message is shown and no
        // report screen opens.
        StreamingResponse.Authority authority = streaming.authority.report;
        if (!authority.able) {
            Toast.makeText(getActivity(), authority.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }
        // The tag check keeps it to one report screen at a time.
        if (getFragmentManager().findFragmentByTag("streaming-report-fragment") == null) {
            StreamingReportFragment.newInstance(report).show(getFragmentManager(), "streaming-report-fragment");
        }
    }

    @Override
    public void onStreamingLoaded(WatchingStreaming streaming) {
        title.setText(streaming.title);
        nickname.setText(streaming.nickName);
        showCounts();
    }

    @Override
    public void onStreamingChanged(WatchingStreaming streaming) {
        // A changed stream only refreshes the title, nickname and counts; playback, chat and the
        // delete button stay as they are.
        onStreamingLoaded(streaming);
    }

    private void showCounts() {
        // Both counts fill the string resource's two arguments, e.g. 120 viewers and 7 likes.
        counts.setText(getString(R.string.streaming_viewer_counts, viewerCount, likeCount));
    }

    @Subscribe
    public void onViewerCount(StreamingChatManager.ViewerCountEvent event) {
        // Events for other streams are ignored; the id compared is the one loadStreaming last set.
        if (event.streamId.equals(streamingId)) {
            viewerCount = event.count;
            showCounts();
        }
    }

    @Subscribe
    public void onReaction(StreamingChatManager.ReactionEvent event) {
        // Only a live reaction for this stream, not a snapshot, with a count above 0, starts the
        // animation.
        if (event.streamId.equals(streamingId) && !event.isSnapshot && event.count > 0) {
            likeSurface.addLike(false);
        }
    }
}
