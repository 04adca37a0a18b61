/*
 * Runs the request layer against a real HTTP server bound to the loopback address, so the tests
 * cover actual sockets and JSON parsing rather than mocks. The server has three paths. `/echo`
 * reports back what it received. `/login-required` always answers 401 with an error body. `/slow`
 * holds its answer until the test releases a latch. Every handler appends its path to `served`,
 * and every listener appends its callbacks to `calls`. The tests then check which callbacks ran,
 * in what order, and whether the server was reached at all. `startServer` points `Request` at the
 * new port, and `stopServer` resets the shared static base URL and authorization so the next test
 * starts clean.
 */
package com.naver.plug.core.api.request;

import static com.naver.plug.cafe.api.requests.AgainstCommunityServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The request layer against a server on this machine: success, server error, offline, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Target type for the echo JSON, whose keys match these fields; `body` and `query` are null
     * when the request carried none.
     */
    public static class EchoResponse extends Response {
        public String method;
        public String query;
        public String body;
        public String authorization;
    }

    private HttpServer server;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads its
     * size.
     */
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counted down once, either by the test or in `stopServer`, which lets any `/slow` handler
     * that is still waiting go on and answer.
     */
    private final CountDownLatch releaseSlow = new CountDownLatch(1);
    /**
     * A plain list, filled by the listener callbacks that the tests expect on the main thread.
     */
    private final List<String> calls = new ArrayList<>();
    private Context context;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, so parallel runs do not clash; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> answer(exchange, 200, echo(exchange)));
        server.createContext("/login-required", exchange -> answer(exchange, 401,
                "{\"success\":false,\"errorCode\":401,\"errorMessage\":\"Please log in.\"}"));
        server.createContext("/slow", exchange -> {
            try {
                // Blocks this handler thread for up to 10 seconds; if the latch is never counted
                // down, it answers after the timeout anyway.
                releaseSlow.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server's thread can still see it, then
                // answers normally.
                Thread.currentThread().interrupt();
            }
            answer(exchange, 200, echo(exchange));
        });
        server.start();
        // The port is read back only after `start`, because the actual value is chosen at bind
        // time.
        Request.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        Request.setAuthorization(null);
    }

    @After
    public void stopServer() {
        // Releases a handler still blocked on `/slow` before the server stops, so no thread is
        // left waiting out the 10-second timeout.
        releaseSlow.countDown();
        server.stop(0);
        // Base URL and authorization are static, so they are cleared to keep them from leaking
        // into other test classes.
        Request.setBaseUrl(null);
        Request.setAuthorization(null);
    }

    @Test
    public void successParsesTheAnswerOnTheMainThreadThenFinallyForEachExecution() {
        // Expected to reach the server as the header `Bearer token-1`.
        Request.setAuthorization("token-1");
        Map<String, String> params = new HashMap<>();
        params.put("q", "cafe");
        Request<EchoResponse> get = new Request<>(Request.GET, "/echo", params, EchoResponse.class);
        Request<EchoResponse> post = new Request<>(Request.POST, "/echo", params, EchoResponse.class);
        final EchoResponse[] answers = new EchoResponse[3];

        get.execute(context, listener(0, answers));
        post.execute(context, listener(1, answers));
        // Runs the same request object a second time while the first run may still be in flight.
        get.execute(context, listener(2, answers));
        // Three executions each add one success entry and one finally entry, giving 6.
        waitFor(() -> calls.size() == 6);

        assertEquals("GET", answers[0].method);
        assertEquals("q=cafe", answers[0].query);
        assertEquals("Bearer token-1", answers[0].authorization);
        assertEquals("POST", answers[1].method);
        // Only the start is checked, since the POST body may carry more than the encoded
        // parameters.
        assertTrue(answers[1].body, answers[1].body.startsWith("q=cafe"));
        assertTrue(calls.toString(), calls.indexOf("success0") < calls.indexOf("finally0"));
        assertTrue(calls.toString(), calls.indexOf("success1") < calls.indexOf("finally1"));
        assertEquals("GET", answers[2].method);
        // The two GET runs race, so the cached response may come from either of them.
        assertTrue(get.getCachedResponse() == answers[0] || get.getCachedResponse() == answers[2]);
    }

    @Test
    public void serverErrorAndUnreachableServerBecomePlugErrors() {
        final PlugError[] errors = new PlugError[2];
        // `failures` records the error in `errors`, but only its `onFinally` writes to `calls`.
        new Request<>(Request.GET, "/login-required", null, EchoResponse.class).execute(context, failures(0, errors));
        waitFor(() -> errors[0] != null);
        assertEquals(PlugError.LOGIN_REQUIRED, errors[0].errorCode);
        assertEquals("Please log in.", errors[0].errorMessage);
        assertTrue(errors[0].isLoginError());

        // With the server stopped, the next connection to the same port fails, which is how the
        // unreachable case is produced.
        server.stop(0);
        new Request<>(Request.GET, "/echo", null, EchoResponse.class).execute(context, failures(1, errors));
        waitFor(() -> errors[1] != null);
        assertEquals(PlugError.NETWORK_ERROR, errors[1].errorCode);
        assertEquals(context.getString(R.string.network_error), errors[1].errorMessage);
        // The first entry in `calls` is the finally of the 401 request; `onFailure` writes only to
        // `errors`.
        assertEquals(Collections.singletonList("finally0"), calls.subList(0, 1));
    }

    @Test
    public void offlineFailsAtOnceWithoutSending() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to any code that asks
        // `ConnectivityManager`.
        shadowOf(manager).setActiveNetworkInfo(null);
        final PlugError[] errors = new PlugError[1];

        new Request<>(Request.POST, "/echo", null, EchoResponse.class).checkNetworkConnected(true)
                .execute(context, failures(0, errors));
        // The failure is expected to be posted to the main looper, so idling it delivers the
        // callbacks synchronously.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PlugError.NETWORK_ERROR, errors[0].errorCode);
        assertEquals(context.getString(R.string.internet_not_connected_error), errors[0].errorMessage);
        // Proves the offline check fails before any bytes are sent to the server.
        assertTrue(served.isEmpty());
    }

    @Test
    public void canceledRequestCallsNothingAndCanRunAgain() throws InterruptedException {
        final EchoResponse[] answers = new EchoResponse[1];
        Request<EchoResponse> slow = new Request<>(Request.GET, "/slow", null, EchoResponse.class);
        slow.execute(context, listener(0, answers));
        // Gives the request time to reach `/slow` and block there before it is canceled.
        Thread.sleep(50);
        slow.cancel();
        releaseSlow.countDown();
        // The server still answers the canceled request, so this checks that the cancellation
        // itself silenced the callbacks.
        waitFor(() -> served.size() == 1);
        // Idles the main looper 20 times, about 200 ms in total, so that any late callback would
        // have been delivered before the assertion.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(calls.toString(), calls.isEmpty());
        assertNull(slow.getCachedResponse());

        // The latch is already counted down, so this second `/slow` run answers at once; success
        // and finally make 2 entries.
        slow.execute(context, listener(0, answers));
        waitFor(() -> calls.size() == 2);
        assertEquals("GET", answers[0].method);
    }

    private RequestListener<EchoResponse> listener(final int index, final EchoResponse[] answers) {
        return new RequestListener<EchoResponse>() {
            @Override
            public void onSuccess(EchoResponse response) {
                // Fails the test if a success callback is delivered on any thread other than the
                // main one.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                answers[index] = response;
                calls.add("success" + index);
            }

            @Override
            public void onFailure(PlugError error) {
                calls.add("failure" + index + " " + error);
            }

            @Override
            public void onFinally(EchoResponse response, PlugError error) {
                calls.add("finally" + index);
            }
        };
    }

    private RequestListener<EchoResponse> failures(final int index, final PlugError[] errors) {
        return new RequestListener<EchoResponse>() {
            @Override
            public void onSuccess(EchoResponse response) {
                fail("no success expected");
            }

            @Override
            public void onFailure(PlugError error) {
                errors[index] = error;
            }

            @Override
            public void onFinally(EchoResponse response, PlugError error) {
                // On failure, `onFinally` gets a null response and the same error object that
                // `onFailure` received.
                assertNull(response);
                assertSame(errors[index], error);
                calls.add("finally" + index);
            }
        };
    }

    private String echo(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // `read` returns -1 at end of stream; with a 1024-byte buffer it never returns 0, so the
        // loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        String query = exchange.getRequestURI().getRawQuery();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The JSON is built by concatenation, and each value is written as-is between quotes, or
        // as `null`.
        return "{\"success\":true,\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":" + quote(query)
                + ",\"body\":" + quote(body.size() == 0 ? null : body.toString("UTF-8"))
                + ",\"authorization\":" + quote(authorization) + "}";
    }

    private static String quote(String value) {
        // For example, `quote(null)` gives `null`, and `quote("a")` gives `"a"` with the quotes
        // included.
        return value == null ? "null" : "\"" + value + "\"";
    }

    private void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        // Recorded only after the body has been written and closed, so an entry in `served` means
        // a complete answer was sent.
        served.add(exchange.getRequestURI().getPath());
    }
}
