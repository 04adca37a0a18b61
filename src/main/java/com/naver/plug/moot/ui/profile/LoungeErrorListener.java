/*
 * Single shared request listener that reports a failed lounge load to MootLoungeInfoFragmentView's
 * static handler. Holding no view, it can be reused for every request.
 */
package com.naver.plug.moot.ui.profile;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class LoungeErrorListener implements MootRequestListener {
    private static final LoungeErrorListener INSTANCE = new LoungeErrorListener();

    private LoungeErrorListener() {
    }

    public static MootRequestListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError error) {
        MootLoungeInfoFragmentView.onLoungeLoadFailed(error);
    }
}
