package com.naver.plug.cafe.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/** Signs a test in as one of the seeded members of the community stand-in server. */
public class TestSessions {
    /**
     * Signs in with a direct POST to /login instead of the sign-in UI. The session goes into the
     * preferences, and its token goes on later requests. Throws AssertionError if no session
     * arrives within 10 seconds.
     */
    public static void signInAs(Context context, String memberId) {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", memberId);
        // One-element arrays let the anonymous listener hand its result to the waiting loop.
        final LoginHelper.LoginResponse[] session = new LoginHelper.LoginResponse[1];
        final PlugError[] error = new PlugError[1];
        new Request<>(Request.POST, "/login", params, LoginHelper.LoginResponse.class).execute(context,
                new RequestListener<LoginHelper.LoginResponse>() {
                    @Override
                    public void onSuccess(LoginHelper.LoginResponse response) {
                        session[0] = response;
                    }

                    @Override
                    public void onFailure(PlugError failure) {
                        error[0] = failure;
                    }
                });
        long end = System.currentTimeMillis() + 10_000;
        // The listener is called on the main looper, so the loop idles it until one callback ran
        // or time is up.
        while (session[0] == null && error[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (session[0] == null) {
            throw new AssertionError("sign-in as " + memberId + " failed: " + error[0]);
        }
        LoginPreferences.saveSession(context, session[0].userId, session[0].userNo, session[0].token);
        Request.setAuthorization(session[0].token);
    }
}
