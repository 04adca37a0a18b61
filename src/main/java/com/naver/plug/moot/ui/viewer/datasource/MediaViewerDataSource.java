/*
 * Adapts a MediaViewer to MediaDataSource, reading items and the count from it and turning its
 * load updates into data change callbacks.
 */
package com.naver.plug.moot.ui.viewer.datasource;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.media.MediaViewer;

public class MediaViewerDataSource implements MediaDataSource {

    private final MediaViewer media;
    private MediaViewer.MediaLoadListener listener;

    public MediaViewerDataSource(MediaViewer media) {
        this.media = media;
    }

    @Override
    public MootResponses.MootMediaResponse.Data getItem(int position) {
        // Position -1 yields null without reaching the MediaViewer.
        if (position == -1) {
            return null;
        }
        return media.getMediaAt(position);
    }

    @Override
    public int getCount() {
        return media.getCount();
    }

    @Override
    public void setListener(MediaDataSource.DataChangeListener listener) {
        // The previous wrapper is removed first, so at most one is registered on the MediaViewer;
        // passing null only unregisters.
        if (this.listener != null) {
            media.removeListener(this.listener);
            this.listener = null;
        }
        if (listener != null) {
            this.listener = MediaViewerResponseListener.create(listener);
            media.addListener(this.listener);
        }
    }

}
