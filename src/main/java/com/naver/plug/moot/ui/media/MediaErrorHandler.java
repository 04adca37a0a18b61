/*
 * Shared, stateless error callback for next-page media requests. On a failed request it only
 * resumes the post tabs, so loaded media and load listeners are left untouched.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class MediaErrorHandler implements MootRequestListener {

    private static final MediaErrorHandler INSTANCE = new MediaErrorHandler();

    private MediaErrorHandler() { }

    public static MootRequestListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onError(PlugError plugError) {
        PostNavigator.resumeTabs();
    }
}
