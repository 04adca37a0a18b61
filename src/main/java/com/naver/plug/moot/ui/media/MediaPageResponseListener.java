package com.naver.plug.moot.ui.media;

import com.android.volley.Response;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.moot.api.response.MootResponses.MootMediaResponse;

import java.util.Map;

/**
 * Appends a newly loaded page to the owner's list and notifies its listeners.
 */
final class MediaPageResponseListener implements Response.Listener {

    private final MediaViewer owner;

    private MediaPageResponseListener(MediaViewer viewer) {
        this.owner = viewer;
    }

    public static Response.Listener create(MediaViewer viewer) {
        return new MediaPageResponseListener(viewer);
    }

    @Override
    public void onResponse(Object o) {
        MootMediaResponse response = (MootMediaResponse) o;
        PostNavigator.resumeTabs();
        // Compares this response's next "mediaNo" with the one from the previous response, so the
        // same page delivered twice is not appended again.
        Map<String, String> nextParams = response.paging.getNextPageParams();
        if(nextParams != null) {
            String nextNo = nextParams.get("mediaNo");
            String lastNext = owner.lastResponse.paging.getNextPageParams().get("mediaNo");
            if(!nextNo.equals(lastNext)) {
                owner.mediaList.addAll(response.data);
                owner.notifyListeners(response, null);
            }
        }

        // This runs even when the page was not appended, so the next request uses this response's
        // paging.
        owner.lastResponse = response;
    }
}
