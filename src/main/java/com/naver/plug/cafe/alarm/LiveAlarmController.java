/*
 * Entry point for the live-broadcast alarm. Every public method first returns early, or reports
 * expired, when StreamingAvailability says streaming is off. registerForActivity opens a
 * KaleidoSession for an Activity. On connection, kaleidoConnectListener requests profile info and
 * starts LiveAlarmManager only if the profile is live. pushMessage, refreshLiveStatus and the
 * pause methods forward to the LiveAlarmManager singleton. isMessageExpired compares a message
 * timestamp with timeoutMs and makes the manager repost its current message whenever the expired
 * state flips.
 */
package com.naver.plug.cafe.alarm;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.kaleido.KaleidoClient;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.util.realtime.KaleidoSession;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.concurrent.TimeUnit;

/**
 * 생방송 정보 처리를 위한 메소드를 제공한다.
 */
public class LiveAlarmController {

    /**
     * 수신한 메세지의 타임아웃.
     * 32초
     */
    public static int timeoutMs = (int) TimeUnit.SECONDS.toMillis(32);
    /**
     * Last expiry state seen by isMessageExpired, shared by every message checked; a result that
     * differs from it flips this flag and triggers updateLiveAlarm.
     */
    private static boolean timedOut = false;

    /**
     * activity 만 허용한다.
     */
    public static void registerForActivity(Context context) {
        if (!StreamingAvailability.isAvailable()) {
            return;
        }
        // activity 만 허용.
        if (null == context || !(context instanceof Activity)) {
            return;
        }

        // The connection result arrives in kaleidoConnectListener, and that listener is what
        // eventually starts the manager.
        KaleidoSession.connect((Activity) context, kaleidoConnectListener);
    }

    public static void pushMessage(LiveAlarmMessage message) {
        if (!StreamingAvailability.isAvailable()) {
            return;
        }
        LiveAlarmManager.getInstance().queueMessage(message);
    }

    public static void refreshLiveStatus() {
        if (!StreamingAvailability.isAvailable()) {
            return;
        }
        ApiRequests.requestProfileInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.ProfileInfo) {
                    Responses.ProfileInfo data = ((Responses.ProfileInfo) response);
                    if (data.live) {
                        // resumeTimer does nothing unless the manager already holds a message
                        // receiver, so this only rebuilds a timer after start has attached one.
                        LiveAlarmManager.getInstance().resumeTimer();
                    }
                }
            }
        });
    }

    public static void pauseAlarm(boolean register) {
        if (!StreamingAvailability.isAvailable()) {
            return;
        }
        // Passing true also detaches the receiver and unregisters the manager from EventBus; false
        // only cancels the timer.
        LiveAlarmManager.getInstance().pauseTimer(register);
    }

    public static void unregisterAll() {
        if (!StreamingAvailability.isAvailable()) {
            return;
        }

        KaleidoSession.disconnect();
    }

    public static void pauseAndRegister(Context context, boolean register) {
        if (!StreamingAvailability.isAvailable()) {
            return;
        }

        // The timer is force-paused whatever the flag says, which detaches the receiver; the flag
        // only decides whether a new session is opened.
        LiveAlarmManager.getInstance().pauseTimer(true);
        if (register) {
            registerForActivity(context);
        }
    }

    /**
     * 가장 최신에 받은 데이터의 타임아웃 여부를 체크한다.
     */
    public static boolean isLatestMessageExpired() {
        if (!StreamingAvailability.isAvailable()) {
            return true;
        }

        return isMessageExpired(LiveAlarmManager.getInstance().getReceivedMessage());
    }

    /**
     * 해당 메세지의 타임아웃 여부를 체크한다.
     */
    public static boolean isMessageExpired(LiveAlarmMessage message) {
        if (!StreamingAvailability.isAvailable()) {
            return true;
        }

        if (null == message) {
            return true;
        }

        if (null == message.timestamp) {
            return true;
        }

        try {
            Long timestamp = Long.valueOf(message.timestamp);
            // 타임아웃 상태가 변경된 경우 방송 정보도 변경한다.
            if ((System.currentTimeMillis() - timestamp > timeoutMs) != timedOut) {
                timedOut = !timedOut;
                LiveAlarmManager.getInstance().updateLiveAlarm();
            }
            return !(System.currentTimeMillis() - timestamp <= timeoutMs);
        } catch (NumberFormatException e) {
            // A timestamp that Long.valueOf cannot parse is treated as expired.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Built during class initialization, so it already exists by the time registerForActivity
     * hands it to KaleidoSession.connect.
     */
    private static KaleidoSession.ConnectionListener kaleidoConnectListener = new KaleidoSession.ConnectionListener() {
        @Override
        public void onConnected(final KaleidoClient kaleidoClient) {
            ApiRequests.requestProfileInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    if (response instanceof Responses.ProfileInfo) {
                        Responses.ProfileInfo data = ((Responses.ProfileInfo) response);
                        if (data.live) {
                            // start ignores repeat calls while a timer or receiver exists, so a
                            // second connection does not subscribe twice.
                            LiveAlarmManager.getInstance().start(kaleidoClient);
                        }
                    }
                }
            });
        }
    };
}
