package com.naver.plug.cafe.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.Request;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.CommunityServer;
import signin.CommunitySignIn;

/** The sign-in's error paths: a canceled or failed sign-in, or no session from the server, leave the member out. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    /**
     * Login events from the event bus, in arrival order. The bus registration is dropped after
     * each test so later tests do not reach this instance.
     */
    private final List<Boolean> events = new ArrayList<>();

    @Subscribe
    public void onLogin(LoginHelper.LoginEvent event) {
        events.add(event.isLoggedIn);
    }

    @After
    public void unregister() {
        EventBus.unregister(this);
    }

    @Test
    public void onlyASignInWithAServerSessionSignsTheMemberIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity);
        EventBus.register(this);
        List<Boolean> results = new ArrayList<>();
        LoginHelper login = LoginHelper.getInstance();

        CommunitySignIn.setNextResult(CommunitySignIn.Result.CANCELED);
        login.builder(activity, results::add).start();
        LoginGateTest.waitFor(results, 1);
        CommunitySignIn.setNextResult(CommunitySignIn.Result.FAILED);
        login.builder(activity, results::add).start();
        LoginGateTest.waitFor(results, 2);
        // Binds a free port and closes it at once. The base URL then points where nothing listens,
        // so the login request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            Request.setBaseUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        login.builder(activity, results::add).start();
        LoginGateTest.waitFor(results, 3);
        assertFalse(login.isLogin(activity));
        // None of the three failures stored a login id.
        assertEquals("", LoginPreferences.getLoginId(activity));

        Request.setBaseUrl(CommunityServer.start());
        login.builder(activity, results::add).start();
        LoginGateTest.waitFor(results, 4);
        assertTrue(login.isLogin(activity));
        assertNotNull(GlinkSdk.getSession().getUserId());
        login.logout(activity);
        // Idles so that the logout's posted event arrives before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(login.isLogin(activity));
        // The callback gets false for the canceled, failed and unreachable sign-ins, then true.
        assertEquals(Arrays.asList(false, false, false, true), results);
        // The bus posts only for the real sign-in (true) and the logout (false), never for a
        // failure.
        assertEquals(Arrays.asList(true, false), events);
    }
}
