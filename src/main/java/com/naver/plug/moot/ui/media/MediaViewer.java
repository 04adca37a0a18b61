/*
 * Holds the media items for one menu type and loads them in pages. refresh clears the list and
 * requests the first page; the refresh listener classes then set lastResponse and mediaList and
 * notify the registered listeners. getMediaAt sends a next-page request when the caller reaches
 * the last loaded item, using lastResponse's paging. A successful refresh must therefore come
 * before that path runs.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses.MootMediaResponse;

import java.util.ArrayList;
import java.util.List;

public class MediaViewer {

    private final Context context;

    List<MootMediaResponse.Data> mediaList;

    MootMediaResponse lastResponse;

    private List<MediaLoadListener> listeners;

    final Menu.Type menuType;

    private Request<ArticleResponse> request;

    MediaViewer(Context context, Menu.Type type) {
        this.context = context;
        this.menuType = type;
        this.mediaList = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    public boolean isVideoMenu() {
        return menuType == Menu.Type.VIDEOS;
    }

    public boolean isImageMenu() {
        return menuType == Menu.Type.IMAGES;
    }

    public int getCount() {
        return mediaList.size();
    }

    boolean isEmpty() {
        return mediaList.isEmpty();
    }

    int indexOfMedia(MootMediaResponse.Data media) {
        return mediaList.indexOf(media);
    }

    boolean containsMedia(MootMediaResponse.Data media) {
        return mediaList.contains(media);
    }

    /**
     * Returns null for -1. Example: with 20 items loaded, index 19 gives 20 <= 20, so the next
     * page is requested while item 19 is still returned at once. An index of 20 or more also
     * triggers the request and then throws from List.get.
     */
    public MootMediaResponse.Data getMediaAt(int index) {
        if(index == -1) {
            return null;
        } else if(getCount() <= index + 1) {
            // 다음 페이지를 로딩...
            if(lastResponse.paging.hasNextPage()) {
                MediaRequestSender.requestMediaPage(GlinkSdk.getConfig().getLoungeNo(), getListPath()
                        , lastResponse.paging, MediaPageResponseListener.create(this),
                        MediaErrorHandler.getInstance());
            }
        }

        return mediaList.get(index);
    }

    private String getListPath() {
        // Any type other than IMAGES, VIDEOS included, maps to the videos path.
        return isImageMenu() ? "/photos" : "/videos";
    }

    void refresh() {
        if(request != null) {
            request.cancel();
            request = null;
        }

        // The list is cleared before the request is sent, so getCount and isEmpty report zero
        // items until the response arrives.
        mediaList.clear();
        MediaRequestSender.requestMediaList(GlinkSdk.getConfig().getLoungeNo(), getListPath()
                , MediaRefreshResponseListener.create(this), MediaRefreshErrorListener.create(this));
    }

    public void addListener(MediaLoadListener listener) {
        // Duplicates are skipped, so each listener is called once per notification.
        if(!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(MediaLoadListener listener) {
        this.listeners.remove(listener);
    }

    final void notifyListeners(MootMediaResponse response, PlugError plugError) {
        for(MediaLoadListener listener : listeners) {
            listener.onMediaUpdated(response, plugError);
        }
    }

    public interface MediaLoadListener {

        void onMediaUpdated(MootMediaResponse response, PlugError plugError);
    }
}
