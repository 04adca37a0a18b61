/*
 * Coordinates a live broadcast. It owns a child ScreenCaptureFragment that publishes the capture,
 * and while streaming it runs a RepeatingTimer with a 1-second elapsed-time tick and a 10-second
 * status poll. StreamStarter chains the setup: streaming key request, capture started with a
 * PublisherConfigure, and then, once capture is granted, a create-stream request, after which
 * startStreaming runs and the settings screen gives way to camera, widget and chat. Poll results
 * can stop the stream and close every streaming fragment. Publishing and timers pause and resume
 * with the fragment only while streaming is active.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.alarm.LiveAlarmController;
import com.naver.plug.cafe.alarm.LiveAlarmMessage;
import com.naver.plug.cafe.api.streaming.StreamingCreateResponse;
import com.naver.plug.cafe.api.streaming.StreamingKeyResponse;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingPollingRequestBuilder;
import com.naver.plug.cafe.api.streaming.StreamingPollingResponse;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.cafe.ui.parent.dialog.BaseFragment;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.streaming.chat.StreamingChatManager;
import com.naver.plug.cafe.ui.streaming.publish.ScreenCaptureFragment;
import com.naver.plug.cafe.ui.streaming.publish.publisher.PublisherConfigure;
import com.naver.plug.cafe.ui.widget.progress.ProgressIndicator;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.StateChecker;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

public class StreamingFragment extends BaseFragment {
    private static final Logger LOG = Logger.getLogger(StreamingFragment.class.getSimpleName());

    /**
     * Tag of the viewless child fragment that performs capture and publishing.
     */
    private static final String PUBLISH_FRAGMENT_TAG = "publish-fragment";

    private StreamerSettings streamerSettings;

    private ScreenCaptureFragment publisherFragment;

    private StreamingChatManager streamingController;
    /**
     * Runs the elapsed-time and polling tasks; cancelAll clears them on pause and on stop.
     */
    private RepeatingTimer scheduler;

    public static StreamingFragment newInstance() {
        return new StreamingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation from saved state, scheduler and publisherFragment stay null and all
        // streaming fragments are dismissed instead of being restored; streamerSettings is also
        // null, so onResume and onPause leave the missing objects alone.
        if (savedInstanceState != null) {
            StreamingAvailability.dismissAllStreamingFragments(getFragmentManager());
            return;
        }

        scheduler = new RepeatingTimer();
        publisherFragment = ScreenCaptureFragment.newInstance();
        // Added by tag and without a container, because the publisher has no UI here.
        getChildFragmentManager().beginTransaction()
                .add(publisherFragment, PUBLISH_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts the publisher and then the timers; onPause does the reverse,
        // cancelling timers before pausing the publisher.
        if (isStreamingActive()) {
            publisherFragment.resumePublish();
            startPeriodicTasks();
        }
    }

    @Override
    public void onPause() {
        if (isStreamingActive()) {
            cancelPeriodicTasks();
            publisherFragment.pausePublish();
        }
        super.onPause();
    }

    private boolean isStreamingActive() {
        return streamerSettings != null && streamerSettings.isStreaming();
    }

    public void startPublisher(PublisherConfigure configure, ScreenCaptureFragment.CaptureCallback callback) {
        publisherFragment.startCapture(configure, callback);
    }

    /**
     * Marking the settings as streaming lets onResume and onPause manage the session. Chat
     * channels then open for the streamingId and the timers start. The plug dialog becomes
     * cancelable by an outside touch, and stopStreaming turns that back off.
     */
    public void startStreaming(StreamerSettings streamerSettings) {
        LOG.log("startedStreaming");
        this.streamerSettings = streamerSettings;
        this.streamerSettings.setStreaming(true);

        streamingController = new StreamingChatManager(getActivity(), this.streamerSettings.streamingId, true);
        streamingController.startChannels();

        startPeriodicTasks();
        if (MainFragmentController.getMainFragment() != null) {
            if (MainFragmentController.getMainFragment().getPlugDialog() != null) {
                MainFragmentController.getMainFragment().getPlugDialog().setCanceledOnTouchOutside(true);
            }
        }
    }

    private void startPeriodicTasks() {
        // Whatever the timer holds is cancelled before the two tasks are scheduled, so a second
        // call (startStreaming, then onResume) restarts the tasks instead of adding to them.
        cancelPeriodicTasks();

        // Each tick adds the measured wall-clock gap instead of a fixed 1000 ms; for example,
        // ticks at 1000 and 2050 ms after scheduling add 1000 and then 1050. A new runnable is
        // made on each start, so time spent paused is not counted.
        scheduler.schedule(TimeUnit.SECONDS.toMillis(1), new Runnable() {
            long lastTimeMillis = System.currentTimeMillis();

            @Override
            public void run() {
                streamerSettings.addElapsed(elapsedSinceLastTick());
                EventBus.post(new ElapsedTimeEvent(streamerSettings.getElapsedText()));
            }

            private long elapsedSinceLastTick() {
                long elapsed = System.currentTimeMillis() - lastTimeMillis;
                lastTimeMillis = System.currentTimeMillis();
                return elapsed;
            }
        });

        scheduler.schedule(TimeUnit.SECONDS.toMillis(10), new Runnable() {
            @Override
            public void run() {
                // The poll sends the liveId from the create response as a parameter for this
                // streamingId; only success is handled here.
                String pollingParams = StreamingPollingRequestBuilder.create().liveId(streamerSettings.liveId).build();
                StreamingLoader.pollStreaming(streamerSettings.streamingId, pollingParams)
                        .execute(getActivity(), new RequestListener() {
                            @Override
                            public void onSuccess(Response response) {
                                onPollingResponse((StreamingPollingResponse) response);
                            }

                            public void onPollingResponse(StreamingPollingResponse response) {
                                handlePollingResponse(response);
                            }
                        });
            }
        });
    }

    private void cancelPeriodicTasks() {
        scheduler.cancelAll();
    }

    private void handlePollingResponse(StreamingPollingResponse response) {
        StreamingPollingResponse.StreamingStat streamingStatus = response.streamingStatus;
        if (streamingStatus != null) {
            switch (streamingStatus.status()) {
                // The server's message is shown first and streaming is stopped, then the streaming
                // UI is closed. The upload screen is offered only if elapsed time has reached the
                // active-time threshold.
                case STOP:
                case PUBLISH_DROPPED:
                    Toast.makeText(getActivity(), streamingStatus.message, Toast.LENGTH_LONG).show();
                    stopStreaming();
                    StreamingAvailability.dismissAllStreamingFragments(getFragmentManager());
                    if (streamerSettings.hasReachedActiveTime()) {
                        StreamingAvailability.showStreamingUpload(getActivity(), streamerSettings);
                    }
                    break;

                // For these statuses streaming stops at once, while closing the streaming
                // fragments waits until the user dismisses the message dialog.
                case VOD_GENERATE_FAILED:
                case BLOCK_STREAMING:
                case BLOCK_VIDEO:
                case INVALID_KEY_FRAME_INTERVAL:
                    AlertDialogFragmentView.MessageDialogBuilder builder = AlertDialogFragmentView
                            .message(this.getActivity(), streamingStatus.message)
                            .setListener(new AlertDialogFragmentView.DialogListener() {
                                @Override
                                public void markDismissed(DialogInterface dialog) {
                                    StreamingAvailability.dismissAllStreamingFragments(getFragmentManager());
                                }
                            });

                    builder.show();

                    stopStreaming();
                    break;

                // Other statuses need no action, but the viewer count below is still applied.
                default:
                    break;
            }
        }

        // The count is handled after any stop, so once stopStreaming has cleared
        // streamingController a count in the same response is ignored.
        StreamingPollingResponse.Count count = response.count;
        if (count != null) {
            if (streamingController != null) {
                streamingController.updateViewerCount(count.cv);
            }
        }
    }

    /**
     * The null checks let this run before startStreaming or more than once. Clearing the
     * controller stops later count updates, and the plug dialog goes back to ignoring outside
     * touches.
     */
    void stopStreaming() {
        LOG.log("stopStreaming");
        publisherFragment.stopPublish();
        if (streamingController != null) {
            streamingController.stopChannels();
            streamingController = null;
        }
        cancelPeriodicTasks();
        if (streamerSettings != null) {
            streamerSettings.setStreaming(false);
        }
        if (MainFragmentController.getMainFragment() != null) {
            if (MainFragmentController.getMainFragment().getPlugDialog() != null) {
                MainFragmentController.getMainFragment().getPlugDialog().setCanceledOnTouchOutside(false);
            }
        }
    }

    public StreamerSettings getStreamerSettings() {
        return streamerSettings;
    }

    public StreamingChatManager getStreamingController() {
        return streamingController;
    }

    /**
     * Entry point for setup; each call creates its own StreamStarter with its own progress
     * indicator.
     */
    void createStream(StreamerSettings settings) {
        new StreamStarter(settings).requestStreamingKey();
    }

    /**
     * Walks one setup attempt through key, capture and create requests, and also serves as the
     * capture callback that receives the grant or denial.
     */
    private class StreamStarter implements ScreenCaptureFragment.CaptureCallback {
        private final StreamerSettings settings;
        private final ProgressIndicator progressIndicator = new ProgressIndicator();

        StreamStarter(StreamerSettings settings) {
            this.settings = settings;
        }

        void requestStreamingKey() {
            // The progress indicator appears only when StateChecker.check() returns false.
            MainFragmentController.collapseMainView(false);
            if(!StateChecker.check())
                progressIndicator.show(getActivity());

            StreamingLoader.keyRequest()
                    .execute(getActivity(), new RequestListener() {
                        @Override
                        public void onSuccess(Response response) {
                            handleKeyResponse((StreamingKeyResponse) response);
                        }

                        public void handleKeyResponse(StreamingKeyResponse response) {
                            // The key fields are written into settings before PublisherConfigure
                            // is built from them.
                            settings.applyStreamingKey(response);

                            PublisherConfigure configure = new PublisherConfigure(settings);
                            startPublisher(configure, StreamStarter.this);
                        }

                        @Override
                        public void onFailure(PlugError e) {
                            showError(e);
                        }
                    });
        }

        @Override
        public void onGranted() {
            StreamingLoader.createStreamingRequest(settings)
                    .execute(getActivity(), new RequestListener() {
                        @Override
                        public void onSuccess(Response response) {
                            handleCreateResponse((StreamingCreateResponse) response);
                        }

                        public void handleCreateResponse(StreamingCreateResponse response) {
                            settings.liveId = response.liveId;
                            settings.linkUrl = response.linkUrl;

                            finishStreamSetup();

                            // The live alarm is pushed after setup and carries the current time in
                            // milliseconds as a string.
                            LiveAlarmController
                                    .pushMessage(new LiveAlarmMessage(response.nickName, settings.title, true, String.valueOf(System.currentTimeMillis())));
                        }

                        @Override
                        public void onFailure(PlugError e) {
                            showError(e);
                        }
                    });
        }

        @Override
        public void onDenied() {
            // A denial runs the same cleanup as a failed request, with no toast because there is
            // no error.
            showError(null);
        }

        private void finishStreamSetup() {
            // Streaming starts before the settings screen is swapped for the streamer widget and
            // chat; the self-camera view appears only when cameraOn is set.
            startStreaming(settings);

            StreamingAvailability.dismissStreamingSettings(getFragmentManager());

            if (settings.cameraOn) {
                StreamingAvailability.showSelfCamera(getFragmentManager());
            }
            StreamingAvailability.showStreamerWidget(getFragmentManager(), settings.streamingId);
            StreamingAvailability.showStreamingChatting(getFragmentManager(), settings.streamingId);
            progressIndicator.dismiss();
        }

        private void showError(PlugError e) {
            // On error all streaming fragments are closed and the widget is restarted, a toast
            // appears only for a real error, and the progress indicator is always dismissed.
            StreamingAvailability.dismissAllStreamingFragments(getFragmentManager());
            Glink.startWidget(getActivity());
            if (e != null) {
                Toast.makeText(getActivity(), e.errorMessage, Toast.LENGTH_LONG).show();
            }
            progressIndicator.dismiss();
        }
    }

    /**
     * Posted on every 1-second tick with the formatted elapsed time.
     */
    static class ElapsedTimeEvent {
        final String formattedTime;

        ElapsedTimeEvent(String formattedTime) {
            this.formattedTime = formattedTime;
        }
    }
}
