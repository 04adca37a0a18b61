package com.taldatec.abroad.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the main thread that holds its callback weakly, so a pending message keeps no
 * screen alive.
 */
public class SafeHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallback;

    public SafeHandler(Handler.Callback callback) {
        // Bound to the main looper, so messages are handled on the UI thread whichever thread
        // built the handler.
        super(Looper.getMainLooper());
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback.get();
        // Once the callback has been collected, messages are dropped silently.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
