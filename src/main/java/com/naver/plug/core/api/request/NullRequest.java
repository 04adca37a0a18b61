package com.naver.plug.core.api.request;

import android.content.Context;

import com.naver.plug.core.api.Response;

/**
 * A request that sends nothing and calls no listener, for request kinds that have no endpoint.
 */
public class NullRequest<T extends Response> extends Request<T> {
    private NullRequest() {
        // Empty path and no response class; execute does nothing, so neither is used.
        super(GET, "", null, null);
    }

    public static <T extends Response> Request<T> nullRequest() {
        return new NullRequest<>();
    }

    /**
     * Neither onSuccess, onFailure nor onFinally is ever called.
     */
    @Override
    public void execute(Context context, boolean showProgress, RequestListener<? super T> listener) {
    }
}
