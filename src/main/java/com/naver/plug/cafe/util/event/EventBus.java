package com.naver.plug.cafe.util.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The library's one event bus (Otto). Posts from any thread are delivered on the main thread.
 */
public class EventBus {
    /**
     * ANY turns off Otto's thread check; post() itself moves delivery to the main thread.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "plug");
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    /**
     * Unregistering an object that is not registered does nothing.
     */
    public static void unregister(Object subscriber) {
        // Safe to call on every detach, even when register never happened.
        try {
            BUS.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // Otto throws for an object it doesn't know; callers unregister on every detach.
        }
    }

    /**
     * On the main thread delivery happens before post returns. From other threads it happens
     * later.
     */
    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN_HANDLER.post(() -> BUS.post(event));
        }
    }
}
