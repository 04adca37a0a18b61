/*
 * Base for the request tests, which run each test against a newly started community server. Before
 * each test it starts the server, points Request at its address and clears authorization; after
 * each test it stops the server and clears both again. run executes a Request with a listener that
 * fills an Outcome, then waitFor drives the main looper until onFinally marks it finished. success
 * and failure assert on that Outcome. signIn posts to /login and stores the returned token for
 * every later request, so it must come before any call that needs a member.
 */
package com.naver.plug.cafe.api.requests;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.CommunityServer;

/**
 * Runs the request builders against a freshly seeded community stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstCommunityServer {
    /** The server's answer to POST /login. */
    public static class Session extends Response {
        /**
         * Read from the /login reply by signIn and handed to Request.setAuthorization.
         */
        public String token;
    }

    /** What one execution delivered. */
    static class Outcome<T> {
        T response;
        PlugError error;
        /**
         * Set only by onFinally, after onSuccess or onFailure has filled response or error. run
         * and waitFor poll this flag, so a request whose listener never finishes fails the test at
         * the timeout.
         */
        boolean finished;
    }

    Context context;

    @Before
    public void startServer() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets the address of a newly started server. Authorization is cleared so that
        // no token carries over from a previous test.
        Request.setBaseUrl(CommunityServer.start());
        Request.setAuthorization(null);
    }

    @After
    public void stopServer() {
        CommunityServer.stop();
        // Request keeps these values statically, so they are reset before the next test class
        // runs.
        Request.setBaseUrl(null);
        Request.setAuthorization(null);
    }

    <T extends Response> Outcome<T> run(Request<T> request) {
        Outcome<T> outcome = new Outcome<>();
        request.execute(context, listener(outcome));
        // execute delivers its answer through the main looper, so the test thread has to idle that
        // looper until onFinally runs.
        waitFor(() -> outcome.finished);
        return outcome;
    }

    static <T extends Response> RequestListener<T> listener(final Outcome<T> outcome) {
        return new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                outcome.response = response;
            }

            @Override
            public void onFailure(PlugError error) {
                outcome.error = error;
            }

            @Override
            public void onFinally(T response, PlugError error) {
                outcome.finished = true;
            }
        };
    }

    protected <T extends Response> T success(Request<T> request) {
        Outcome<T> outcome = run(request);
        assertNull("unexpected error " + outcome.error, outcome.error);
        assertNotNull(outcome.response);
        return outcome.response;
    }

    protected PlugError failure(Request<? extends Response> request) {
        Outcome<? extends Response> outcome = run(request);
        assertNotNull("expected an error reply", outcome.error);
        return outcome.error;
    }

    /** Signs in as a seeded member ("keeper", "visitor") or, for another id, a new member. */
    protected void signIn(String memberId) {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", memberId);
        params.put("memberNo", "77");
        Session session = success(new Request<>(Request.POST, "/login", params, Session.class));
        // The token is stored statically, so every following request in the test carries it until
        // stopServer runs or a test clears it.
        Request.setAuthorization(session.token);
    }

    /** The view of the fragment the activity shows under this tag, once it has one. */
    protected static View shown(Activity activity, String tag) {
        waitFor(() -> {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Runs the main looper until the condition holds (what the server's answers posted); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10,000 ms from now. The condition is checked before each idle, so a
        // condition that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
