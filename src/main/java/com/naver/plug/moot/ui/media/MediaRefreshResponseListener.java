/*
 * Success callback tied to one MediaViewer for a full list refresh. It resumes the post tabs,
 * replaces the viewer's stored response and media list with the new data, then notifies the
 * viewer's load listeners.
 */
package com.naver.plug.moot.ui.media;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.moot.api.response.MootResponses.MootMediaResponse;

final class MediaRefreshResponseListener implements Response.Listener {

    private final MediaViewer owner;

    private MediaRefreshResponseListener(MediaViewer viewer) {
        this.owner = viewer;
    }

    public static Response.Listener create(MediaViewer viewer) {
        return new MediaRefreshResponseListener(viewer);
    }

    @Override
    public void onResponse(Object o) {
        MootMediaResponse response = (MootMediaResponse) o;
        PostNavigator.resumeTabs();
        // This response is kept so that getMediaAt can read its paging state when it asks for the
        // next page.
        owner.lastResponse = response;
        owner.mediaList = response.data;
        owner.notifyListeners(response, null);
    }
}
