package com.taldatec.http;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求工具: form POSTs through one OkHttp client; a URL without scheme and host goes to
 * Config.HOSTNAME.
 */
public class HttpUtils {
    private static OkHttpClient mClient;

    /**
     * Synchronized so two init() calls don't interleave. Each call replaces the client with a new
     * one.
     */
    public static synchronized void init(Context context, Config.Channel channel) {
        ErrorCode.init();
        // The timeouts from Config are in seconds.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(Config.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(Config.READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(Config.WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The callback is made on the calling thread, so its replies come back on that thread's Looper.
     */
    public static void post(String url, Map<String, String> params, HttpListener listener) {
        Request request = request(url, params);
        mClient.newCall(request).enqueue(new CallBackImpl(url, listener));
    }

    /**
     * The same request, made on the calling thread (for one without a Looper): the reply body, or
     * an IOException when there is no reply or it isn't a 2xx.
     */
    public static String postAndWait(String url, Map<String, String> params) throws IOException {
        Request request = request(url, params);
        // try-with-resources closes the response and frees its connection. The call blocks for up
        // to the Config timeouts.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    private static Request request(String url, Map<String, String> params) {
        // A request made before init() builds the client here, with no context and
        // Config.Channel.OTHER.
        if (mClient == null) {
            init(null, Config.Channel.OTHER);
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as empty text, so its field is never dropped.
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // "user/login" and "/user/login" both end up as the same path on Config.HOSTNAME over
            // http.
            url = "http://" + Config.HOSTNAME + (url.startsWith("/") ? "" : "/") + url;
        }
        LogUtils.i("post " + url);
        // The URL doubles as the call's tag, so calls can be found by URL.
        return new Request.Builder().url(url).tag(url).post(body.build()).build();
    }
}
