/*
 * Singleton that keeps one SyncVariable subscribed to the cafe's streamingPush topic, one
 * RepeatingTimer and one outbound pending message. start attaches the receiver, registers on
 * EventBus and builds the timer, which runs sendPendingMessage with a 30-second setting and
 * updateLiveAlarm with a 3-minute one. Each non-null received value, and each updateLiveAlarm
 * call, posts the latest received message on EventBus. pauseTimer cancels the timer and, when
 * forced, also detaches the receiver and unregisters, after which resumeTimer stays inert until
 * start or attachMessage creates a new receiver.
 */
package com.naver.plug.cafe.alarm;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.RepeatingTimer;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.naver.plug.cafe.util.realtime.SyncVariable;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

/**
 * It's internal class
 *
 */
class LiveAlarmManager {
    private static final Logger LOG = Logger.getLogger(LiveAlarmManager.class.getSimpleName());

    private static LiveAlarmManager instance = new LiveAlarmManager();

    private RepeatingTimer timer;
    private SyncVariable<LiveAlarmMessage> messageReceiver;
    /**
     * Last message given to queueMessage; it stays set after a send, so each timer run sends it
     * again until an attempt finds streaming unavailable.
     */
    private LiveAlarmMessage pendingMessage;

    /**
     * 1분.
     */
    static int alarmIntervalMs = (int) TimeUnit.MINUTES.toMillis(1);

    private LiveAlarmManager() {

    }

    public static LiveAlarmManager getInstance() {
        if (null == instance) {
            instance = new LiveAlarmManager();
        }
        return instance;
    }

    /**
     * Reposts whatever value the receiver holds, which tells subscribers about new data or a
     * changed expiry state; with no receiver or no value nothing is posted.
     */
    void updateLiveAlarm() {
        if (null == messageReceiver) {
            return;
        }
        LiveAlarmMessage message = messageReceiver.getValue();
        if (null != message) {
            try {
                EventBus.post(message);
                LOG.debug(" updateLiveAlarm " + message.timestamp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    LiveAlarmMessage getReceivedMessage() {
        return null == messageReceiver ? null : messageReceiver.getValue();
    }

    void start(KaleidoClient kaleidoClient) {
        // Either piece already existing means the manager was started, so a second call is
        // ignored.
        if (null != timer || null != messageReceiver) {
            return;
        }

        // Must come before resumeTimer, which returns early while no receiver exists.
        attachMessage(kaleidoClient);

        EventBus.register(this);
        resumeTimer();
        LOG.debug("startTimer");
    }
    void stop(boolean detach) {
        if (null == timer) {
            return;
        }
        pauseTimer(true);
        if (detach) {
            EventBus.unregister(this);
        }
        LOG.debug("stopTimer");
    }

    void resumeTimer() {
        if (null == messageReceiver) {
            return;
        }
        // Only one timer at a time, so repeated resumes do not stack scheduled tasks.
        if (null == timer) {
            LOG.debug("resumeTimer");
            timer = new RepeatingTimer();
            timer.schedule(TimeUnit.SECONDS.toMillis(30), new Runnable() {
                @Override
                public void run() {
                    sendPendingMessage();
                }
            });
            timer.schedule(TimeUnit.MINUTES.toMillis(3), new Runnable() {
                @Override
                public void run() {
                    updateLiveAlarm();
                }
            });
        }
    }
    void pauseTimer(boolean forcibly) {
        if (null != timer) {
            LOG.debug("pauseTimer");
            timer.cancel();
            timer = null;
        }

        // detach 처리
        if (forcibly && null != messageReceiver) {
            detachMessage();
            EventBus.unregister(this);
        }
    }

    void attachMessage(KaleidoClient kaleidoClient) {
        // An existing receiver is kept, and the given client is then ignored.
        if (null == messageReceiver) {
            LOG.debug("attach message");

            messageReceiver = createMessageReceiver(kaleidoClient);
            messageReceiver.attach();
        }
    }

    void detachMessage() {
        if (null != messageReceiver) {
            LOG.debug("detach message");

            messageReceiver.detach();
            messageReceiver = null;
        }
    }

    private SyncVariable<LiveAlarmMessage> createMessageReceiver(KaleidoClient kaleidoClient) {
        return new SyncVariable<LiveAlarmMessage>(
                kaleidoClient, buildTopicName("streamingPush"), LiveAlarmMessage.class) {
            @Override
            public void onValueUpdated(LiveAlarmMessage value, boolean ready) {
                // The ready flag is not consulted; any non-null value triggers a repost through
                // updateLiveAlarm.
                if (null == value) return;
                if (null != value) {
                    updateLiveAlarm();
                }
                LOG.debug("LiveAlarm onReceiveData message"
                        + value.timestamp + " " + value.nickName + " " + value.isFirst+ " " + value.title);
            }

            @Override
            public void onValueReady() {
            }
        };
    }
    private String buildTopicName(String base) {
        // Example: a domestic build whose glinkCafe id is 42 yields "glink:streamingPush:42";
        // otherwise the prefix is "plug:" and the plugCafe id is used.
        return ((GlinkSdk.isDomestic()) ? "glink:" : "plug:")
                + base + ":" + ((GlinkSdk.isDomestic()) ? GlinkSdk.getConfig().glinkCafe.id : GlinkSdk.getConfig().plugCafe.id);
    }

    private void sendPendingMessage() {
        if (null == messageReceiver) {
            return;
        }
        // A missing message or unavailable streaming clears the pending slot, which ends the
        // timer's resends.
        if (null == pendingMessage || !StreamingAvailability.isAvailable(GlinkSdk.getContext())) {
            pendingMessage = null;
            return;
        }
        // The receiver is given a clone rather than the pending object itself.
        LiveAlarmMessage message = pendingMessage.clone();
        LOG.debug("sendLiveAlarm");
        if (null != messageReceiver) {
            messageReceiver.setValue(message);
        }
    }

    public void queueMessage(LiveAlarmMessage message) {
        // Replaces any earlier pending message; if no receiver exists yet, it waits for a later
        // send attempt.
        pendingMessage = message;
        sendPendingMessage();
    }

    /**
     * Kaleido session disconnect event
     */
    @Subscribe
    public void onKaleidoReconnect(KaleidoSession.ConnectionEvent event) {
        // Delivered only while this instance is registered on EventBus, that is between start and
        // a forced pause or stop.
        if (null == event) {
            return;
        }

        LOG.debug("reconnectKaleido " + event.connected);

        // A connected event detaches the receiver and a disconnected one attaches a receiver with
        // event.client; attaching does nothing if a receiver is already present.
        if (event.connected) {
            getInstance().detachMessage();
        } else {
            getInstance().attachMessage(event.client);
        }
    }
}
