/*
 * Builds parameter maps for usage statistics and posts them to /stats. sendRequest carries only a
 * code, while sendWatchingTime adds a count of seconds; both end in send.
 */
package com.naver.glink.android.sdk;

import android.content.Context;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics, sent to the community server's /stats.
 */
public class Statistics {
    public static void sendRequest(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        send(params);
    }

    public static void sendWatchingTime(int seconds) {
        Map<String, String> params = new HashMap<>();
        params.put("code", "watching");
        // Sent as decimal text, so 90 seconds goes out as "90".
        params.put("seconds", String.valueOf(seconds));
        send(params);
    }

    static void send(Map<String, String> params) {
        Context context = GlinkSdk.getContext();
        // Until GlinkSdk.init sets the context, the statistic is dropped rather than queued.
        if (context != null) {
            new Request<>(Request.POST, "/stats", params, Response.class).execute(context);
        }
    }
}
