package com.naver.plug.moot.api.request;

import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A lounge request: the community request (Volley, the community server's base-URL setting, the
 * member's token, Gson, callbacks on the main thread) with a JSON body for writes, answering to a
 * Volley listener and a MootRequestListener.
 */
public class MootRequest<T extends Response> extends Request<T> {

    /**
     * One Gson for every lounge request. Gson instances keep no per-call state, so the instance
     * can be shared.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null for reads. A null body means no body and no content type.
     */
    private final Object body;

    MootRequest(int method, String path, Map<String, String> params, Object body, Class<T> responseClass) {
        super(method, path, params, responseClass);
        this.body = body;
    }

    /**
     * Sends the request now; cancel() stops both callbacks.
     */
    MootRequest<T> send(final Listener<T> listener, final MootRequestListener errorListener) {
        // Either callback may be null. A null callback silently drops its outcome.
        execute(GlinkSdk.getContext(), new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                if (errorListener != null) {
                    errorListener.onError(error);
                }
            }
        });
        return this;
    }

    @Override
    protected byte[] getBody() {
        // Encoded as UTF-8 to match the charset named in getBodyContentType. A null body adds no
        // body, so a read sends only its path and parameters.
        return body == null ? null : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        // Has to stay in step with getBody. The charset here is the one used to encode the JSON.
        return body == null ? null : "application/json; charset=utf-8";
    }
}
