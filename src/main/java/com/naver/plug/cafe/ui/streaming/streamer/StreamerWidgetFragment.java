/*
 * Builds a transparent dialog pinned to the top-left corner that stays up while broadcasting. Its
 * toggles write directly into the StreamerSettings found through StreamingAvailability, and the
 * camera toggle also shows or dismisses the self-camera view. Bus subscriptions update the elapsed
 * time, and the viewer and like counts, filtered by the streaming id given to newInstance. Stop
 * ends the streamer fragment's stream, tells the server, dismisses every streaming fragment and,
 * when the settings report enough active time, opens the upload dialog.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.streaming.animation.LikeSurfaceView;
import com.naver.plug.cafe.ui.streaming.chat.StreamingChatManager;
import com.naver.plug.cafe.util.SafeClickListener;
import com.squareup.otto.Subscribe;

/**
 * The floating control while live: elapsed time, viewers and likes, the microphone and camera,
 * the chat overlay, and stop, which ends the stream and offers the upload once it ran long enough.
 */
public class StreamerWidgetFragment extends BaseDialogFragment {
    private String streamingId;
    private TextView elapsedTime;
    private TextView viewerCount;
    private TextView likeCount;
    private LikeSurfaceView likeSurface;

    public static StreamerWidgetFragment newInstance(String streamingId) {
        StreamerWidgetFragment fragment = new StreamerWidgetFragment();
        Bundle args = new Bundle();
        // The id travels in the arguments so a fragment the system recreates still has it when
        // onCreate reads it.
        args.putString("com.naver.glink.ARG_STREAMING_ID", streamingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        streamingId = getArguments().getString("com.naver.glink.ARG_STREAMING_ID");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the widget never close it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // The game behind keeps its input: the widget takes no focus and does not dim.
            window.setDimAmount(0f);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        elapsedTime = (TextView) view.findViewById(R.id.streamer_elapsed_time);
        viewerCount = (TextView) view.findViewById(R.id.streamer_viewer_count);
        likeCount = (TextView) view.findViewById(R.id.streamer_like_count);
        likeSurface = (LikeSurfaceView) view.findViewById(R.id.streamer_like_surface);
        // The like animation here uses the small style that fits the widget.
        likeSurface.setSmall(true);

        // Settings can be null; then both toggles show unchecked, the camera toggle is hidden and
        // audio changes are dropped.
        final StreamerSettings settings = StreamingAvailability.getStreamerSettings(getFragmentManager());
        ToggleButton audio = (ToggleButton) view.findViewById(R.id.streamer_audio);
        audio.setChecked(settings != null && settings.audioEnabled);
        // Listeners are attached after setChecked so the initial state does not fire them; changes
        // edit the settings object in place.
        audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (settings != null) {
                    settings.audioEnabled = checked;
                }
            }
        });

        ToggleButton camera = (ToggleButton) view.findViewById(R.id.streamer_camera);
        // The toggle is visible only when settings exist and allow a self camera, so the listener
        // below runs only with non-null settings.
        camera.setVisibility(settings != null && settings.selfCamera ? View.VISIBLE : View.GONE);
        camera.setChecked(settings != null && settings.cameraOn);
        camera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.cameraOn = checked;
                if (checked) {
                    StreamingAvailability.showSelfCamera(getFragmentManager());
                } else {
                    StreamingAvailability.dismissSelfCamera(getFragmentManager());
                }
            }
        });

        view.findViewById(R.id.streamer_chat).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Posts an event asking the chat dialog to show itself; this widget keeps no
                // reference to it.
                new ChattingDialogFragment.ChattingVisibilityEvent(true).post();
            }
        });

        view.findViewById(R.id.streamer_stop).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                stopStreaming();
            }
        });
    }

    private void stopStreaming() {
        // The activity and fragment manager are captured at the start and reused for every later
        // step.
        Activity activity = getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        StreamingFragment streamer = StreamingAvailability.findStreamerFragment(fragmentManager);
        // Without a streamer fragment there is nothing to end, so only the widget closes.
        if (streamer == null) {
            dismiss();
            return;
        }
        // The settings are read before the streaming fragments are dismissed, because the upload
        // dialog is built from them.
        StreamerSettings settings = streamer.getStreamerSettings();
        streamer.stopStreaming();
        StreamingLoader.endStreaming(streamingId).execute(activity);
        StreamingAvailability.dismissAllStreamingFragments(fragmentManager);
        // The upload is offered only when hasReachedActiveTime holds; a shorter broadcast just
        // ends.
        if (settings != null && settings.hasReachedActiveTime()) {
            StreamingAvailability.showStreamingUpload(activity, settings);
        }
    }

    @Subscribe
    public void onElapsedTime(StreamingFragment.ElapsedTimeEvent event) {
        // The event carries text that is already formatted, so it is shown as it is.
        elapsedTime.setText(event.formattedTime);
    }

    @Subscribe
    public void onViewerCount(StreamingChatManager.ViewerCountEvent event) {
        // Counts from other streams are ignored.
        if (event.streamId.equals(streamingId)) {
            viewerCount.setText(String.valueOf(event.count));
        }
    }

    @Subscribe
    public void onReaction(StreamingChatManager.ReactionEvent event) {
        if (event.streamId.equals(streamingId)) {
            likeCount.setText(String.valueOf(event.count));
            // Each event with a positive count plays one like animation, whatever the size of the
            // count.
            if (event.count > 0) {
                likeSurface.addLike(false);
            }
        }
    }
}
