package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;

/**
 * Error callback of a lounge request.
 */
public interface MootRequestListener {
    /**
     * May be null in MootRequest.send, and then failures are dropped.
     */
    void onError(PlugError error);
}
