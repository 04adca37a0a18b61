package com.naver.plug.core.api.request;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Callbacks of a request, on the main thread: onSuccess or onFailure, then onFinally.
 */
public abstract class RequestListener<T extends Response> {
    /**
     * The only required callback; onFailure and onFinally default to doing nothing.
     */
    public abstract void onSuccess(T response);

    public void onFailure(PlugError error) {
    }

    /**
     * Exactly one of response and error is non-null.
     */
    public void onFinally(T response, PlugError error) {
    }
}
