/*
 * Error callback tied to one MediaViewer for a full list refresh. It resumes the post tabs, then
 * reports the failure to the viewer's load listeners with a null response.
 */
package com.naver.plug.moot.ui.media;

import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class MediaRefreshErrorListener implements MootRequestListener {

    private final MediaViewer owner;

    private MediaRefreshErrorListener(MediaViewer viewer) {
        this.owner = viewer;
    }

    public static MootRequestListener create(MediaViewer viewer) {
        return new MediaRefreshErrorListener(viewer);
    }

    @Override
    public void onError(PlugError plugError) {
        PostNavigator.resumeTabs();
        owner.notifyListeners(null, plugError);
    }
}
