/*
 * Turns screen events into statistics posts. Every public method goes through send(), which logs
 * the event at debug level and then posts a /stats request. The request's code is the enum's class
 * and constant name, plus at most one named integer (index or articleId). Nothing is posted while
 * the SDK has no context.
 */
package com.naver.plug.cafe.util;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the screens' clicks and scene entries (JackpotEvent) to the community server's /stats.
 */
public class JackpotLogger {
    private static final Logger LOG = Logger.getLogger(JackpotLogger.class.getSimpleName());

    public static void log(Enum<?> event) {
        send(event, null, null);
    }

    public static void logClick(JackpotEvent.CLICK event, int index) {
        send(event, "index", index);
    }

    public static void logSceneEnter(JackpotEvent.SCENE_ENTER event) {
        send(event, null, null);
    }

    public static void logSceneEnter(JackpotEvent.SCENE_ENTER event, int articleId) {
        send(event, "articleId", articleId);
    }

    private static void send(Enum<?> event, String name, Integer value) {
        // The debug line is the enum class name, a dot, the constant, then the value, or nothing
        // when there is no value.
        LOG.debug("%s.%s %s", event.getDeclaringClass().getSimpleName(), event.name(), value == null ? "" : value);
        Context context = GlinkSdk.getContext();
        if (context == null) return;
        Map<String, String> params = new HashMap<>();
        // getDeclaringClass keeps the enum's own class even for constants with bodies, so a
        // constant X of JackpotEvent.CLICK is sent as "CLICK.X".
        params.put("code", event.getDeclaringClass().getSimpleName() + "." + event.name());
        if (name != null) {
            // Only the overloads that take a number pass a name, and the value is then non-null,
            // so the parameter is its decimal text.
            params.put(name, String.valueOf(value));
        }
        // Response.class is the type the body is parsed into; the result is not handled here.
        new Request<>(Request.POST, "/stats", params, Response.class).execute(context);
    }
}
