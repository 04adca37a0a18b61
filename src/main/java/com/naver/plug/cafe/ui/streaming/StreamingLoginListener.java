package com.naver.plug.cafe.ui.streaming;

import android.content.Context;

import com.naver.glink.android.sdk.Glink;

/**
 * Goes on with the broadcast flow once the login asked for by startStreaming ends.
 */
class StreamingLoginListener implements Glink.OnLoggedInListener {
    private final Context context;
    private final boolean resume;

    private StreamingLoginListener(Context context, boolean resume) {
        this.context = context;
        this.resume = resume;
    }

    /**
     * The resume flag is handed on unchanged.
     */
    static Glink.OnLoggedInListener create(Context context, boolean resume) {
        return new StreamingLoginListener(context, resume);
    }

    @Override
    public void onLoggedIn(boolean loggedIn) {
        // A failed login (false) is passed on as well; StreamingAvailability decides what follows
        // either way.
        StreamingAvailability.onLoginResult(context, resume, loggedIn);
    }
}
