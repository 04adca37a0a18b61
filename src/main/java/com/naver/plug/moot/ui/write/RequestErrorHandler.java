/*
 * Stateless error callback with one eagerly created instance, returned by getInstance; it routes
 * every PlugError to the static MootWriteFragmentView.handleRequestError, so it belongs to no
 * particular view.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class RequestErrorHandler implements MootRequestListener {
    private final static RequestErrorHandler instance = new RequestErrorHandler();

    private RequestErrorHandler() {
    }

    public static MootRequestListener getInstance() {
        return instance;
    }

    @Override
    public void onError(PlugError plugError) {
        MootWriteFragmentView.handleRequestError(plugError);
    }
}
