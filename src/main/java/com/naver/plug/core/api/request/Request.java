/*
 * Turns each community API call into a Volley request on one process-wide queue and maps the
 * answer to T or a PlugError. execute creates a Call, registers it in calls, and then either fails
 * it at once when no connection is found or hands a VolleyRequest to the queue. Volley parses the
 * body off the main thread, then calls deliverResponse or onErrorResponse on it. Call.finish is
 * the single gate: the first of succeed, fail or cancel wins, removes the Call and dismisses its
 * dialog, and later outcomes are dropped. The static baseUrl and authorization are read when an
 * execution builds or sends its request, so changing them affects every later execution.
 */
package com.naver.plug.core.api.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.naver.glink.android.sdk.R;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.network.NetworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One community API call: sent with Volley to the base URL (the setting {@link #BASE_URL_PROPERTY},
 * or {@link #setBaseUrl}), the JSON answer parsed with Gson into T. The listener is called on the
 * main thread, onFinally always last. A request can be executed again, also while it runs (each
 * execution answers its own listener); the last answer stays cached.
 */
public class Request<T extends Response> {
    public static final int GET = com.android.volley.Request.Method.GET;
    public static final int POST = com.android.volley.Request.Method.POST;
    public static final int PUT = com.android.volley.Request.Method.PUT;
    public static final int DELETE = com.android.volley.Request.Method.DELETE;

    /**
     * System property naming the community server, e.g. http://127.0.0.1:8080; without it (and
     * without {@link #setBaseUrl}) requests fail with a network error.
     */
    public static final String BASE_URL_PROPERTY = "glink.baseUrl";

    private static final Gson GSON = new Gson();
    /**
     * Used to post the early no-connection failure, so that listener also runs on the main thread
     * and only after execute has returned.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set by setBaseUrl; when non-null it wins over the system property.
     */
    private static String baseUrl;
    private static String authorization;
    /**
     * The queue and its owning context are touched only inside the synchronized queue method.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final int method;
    private final String path;
    private final Map<String, String> params;
    private final Class<T> responseClass;
    private boolean showProgress;
    private boolean checkNetworkConnected;
    /**
     * Volatile so that a getCachedResponse from any thread sees the response last stored by
     * succeed.
     */
    private volatile T cachedResponse;
    /**
     * Copy-on-write because cancel iterates this list while each Call.cancel removes itself from
     * it; the iteration works on a snapshot and is not disturbed.
     */
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    public Request(int method, String path, Map<String, String> params, Class<T> responseClass) {
        this.method = method;
        this.path = path;
        // A null map becomes an empty one, so getUrl and the form body never need a null check.
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
        this.responseClass = responseClass;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : System.getProperty(BASE_URL_PROPERTY, "");
    }

    /**
     * The signed-in member's token, sent with every request; null after logout.
     */
    public static void setAuthorization(String token) {
        authorization = token;
    }

    public Request<T> showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public Request<T> checkNetworkConnected(boolean checkNetworkConnected) {
        this.checkNetworkConnected = checkNetworkConnected;
        return this;
    }

    public T getCachedResponse() {
        return cachedResponse;
    }

    /**
     * The full URL; parameters go into the query for GET and DELETE, into a form body otherwise.
     */
    public String getUrl() {
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : getBaseUrl() + path;
        // For POST and PUT the parameters stay out of the URL; VolleyRequest.getParams hands them
        // to Volley's form encoding instead.
        if ((method == GET || method == DELETE) && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }
        return url;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (authorization != null) {
            // For the token "abc" the header sent is "Authorization: Bearer abc".
            headers.put("Authorization", "Bearer " + authorization);
        }
        return headers;
    }

    /**
     * A body of its own (e.g. multipart) in place of the form parameters; null for the form.
     */
    protected byte[] getBody() {
        return null;
    }

    protected String getBodyContentType() {
        return null;
    }

    public void execute(Context context) {
        execute(context, false, null);
    }

    public void execute(Context context, RequestListener<? super T> listener) {
        execute(context, false, listener);
    }

    public void execute(Context context, boolean showProgress, RequestListener<? super T> listener) {
        // The Call keeps the application context, which toPlugError later uses to look up error
        // strings.
        final Call current = new Call(context.getApplicationContext(), listener);
        // Registered before any outcome, so cancel can also stop the posted no-connection failure.
        calls.add(current);
        if (checkNetworkConnected && !NetworkUtils.isConnected(context)) {
            final String message = context.getString(R.string.internet_not_connected_error);
            MAIN_HANDLER.post(() -> current.fail(new PlugError(PlugError.NETWORK_ERROR, message)));
            return;
        }
        // Either flag turns the dialog on, but only for an Activity that is not finishing, since a
        // dialog needs a live window; it is indeterminate and cannot be canceled by the user.
        if ((this.showProgress || showProgress) && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            current.progress = ProgressDialog.show(context, null, null, true, false);
        }
        // The Volley request is built here, so getUrl reads the base URL as it stands at execution
        // time.
        current.volleyRequest = new VolleyRequest(current);
        queue(context).add(current.volleyRequest);
    }

    /**
     * Stops the running executions: their listeners are not called.
     */
    public void cancel() {
        for (Call running : calls) {
            running.cancel();
        }
    }

    private static synchronized RequestQueue queue(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context stops the old queue and builds a new one; otherwise
        // every request shares the one queue.
        if (queue == null || queueContext != appContext) {
            if (queue != null) {
                queue.stop();
            }
            // A disk cache is configured, but every VolleyRequest turns caching off, so answers
            // are not served from it.
            queue = new RequestQueue(new DiskBasedCache(new java.io.File(appContext.getCacheDir(), "plug-volley")),
                    new BasicNetwork(new HurlStack()));
            queue.start();
            queueContext = appContext;
        }
        return queue;
    }

    /** One execution: delivers once, on the main thread, unless canceled. */
    private final class Call implements com.android.volley.Response.ErrorListener {
        final Context context;
        final RequestListener<? super T> listener;
        VolleyRequest volleyRequest;
        ProgressDialog progress;
        boolean done;

        Call(Context context, RequestListener<? super T> listener) {
            this.context = context;
            this.listener = listener;
        }

        void succeed(T response) {
            // finish comes first, so a canceled or already answered call delivers nothing and
            // leaves the cached response unchanged.
            if (!finish()) return;
            // Stored even when there is no listener, so a fire-and-forget execute still refreshes
            // getCachedResponse.
            cachedResponse = response;
            if (listener != null) {
                listener.onSuccess(response);
                listener.onFinally(response, null);
            }
        }

        void fail(PlugError error) {
            if (!finish()) return;
            if (listener != null) {
                listener.onFailure(error);
                listener.onFinally(null, error);
            }
        }

        void cancel() {
            // Marking the call done before canceling Volley drops an answer that may already be
            // waiting for delivery.
            finish();
            if (volleyRequest != null) {
                volleyRequest.cancel();
            }
        }

        private boolean finish() {
            if (done) return false;
            done = true;
            // Keeps calls limited to executions that have not yet ended.
            calls.remove(this);
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            return true;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            fail(toPlugError(context, volleyError));
        }
    }

    private static PlugError toPlugError(Context context, VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        // A non-empty error body is first read as the server's JSON error.
        if (networkResponse != null && networkResponse.data != null && networkResponse.data.length > 0) {
            try {
                Response body = GSON.fromJson(new String(networkResponse.data, StandardCharsets.UTF_8), Response.class);
                if (body != null) {
                    // A body without errorCode falls back to the HTTP status: a 401 with
                    // {"errorMessage":"x"} yields PlugError(401, "x"), which isLoginError.
                    int code = body.errorCode != 0 ? body.errorCode : networkResponse.statusCode;
                    return new PlugError(code, body.errorMessage);
                }
            } catch (JsonParseException ignored) {
                // not a JSON error body: reported as the status below
            }
        }
        if (networkResponse != null) {
            // Empty or non-JSON error bodies keep the HTTP status with a generic message.
            return new PlugError(networkResponse.statusCode, context.getString(R.string.network_error));
        }
        // No response at all, as on a timeout or unreachable host, becomes NETWORK_ERROR.
        return new PlugError(PlugError.NETWORK_ERROR, context.getString(R.string.network_error));
    }

    private final class VolleyRequest extends com.android.volley.Request<T> {
        private final Call owner;

        VolleyRequest(Call owner) {
            super(method, Request.this.getUrl(), owner);
            this.owner = owner;
            setShouldCache(false);
            // A 15-second timeout with zero retries, so each execution is sent at most once.
            setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            return Request.this.getHeaders();
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            byte[] body = Request.this.getBody();
            // A subclass body wins; otherwise Volley encodes getParams as a form body.
            return body != null ? body : super.getBody();
        }

        @Override
        public String getBodyContentType() {
            String type = Request.this.getBodyContentType();
            return type != null ? type : super.getBodyContentType();
        }

        @Override
        protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, defaulting to UTF-8.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T parsed = GSON.fromJson(json, responseClass);
                // Gson returns null for an empty body, so an empty object is parsed instead; the
                // listener then gets a T with default fields rather than null.
                if (parsed == null) {
                    parsed = GSON.fromJson("{}", responseClass);
                }
                // The cache entry is null since caching is off for these requests.
                return com.android.volley.Response.success(parsed, null);
            } catch (java.io.UnsupportedEncodingException | JsonParseException e) {
                return com.android.volley.Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // Runs on the main thread and goes through the Call, so the done gate also applies to
            // successes.
            owner.succeed(response);
        }
    }
}
