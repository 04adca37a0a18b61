/*
 * Wraps a data change listener as a MediaViewer load listener, so media updates reach the viewer's
 * data source.
 */
package com.naver.plug.moot.ui.viewer.datasource;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.media.MediaViewer;

final class MediaViewerResponseListener implements MediaViewer.MediaLoadListener {

    private final MediaDataSource.DataChangeListener listener;

    private MediaViewerResponseListener(MediaDataSource.DataChangeListener listener) {
        this.listener = listener;
    }

    public static MediaViewer.MediaLoadListener create(MediaDataSource.DataChangeListener listener) {
        return new MediaViewerResponseListener(listener);
    }

    @Override
    public void onMediaUpdated(MootResponses.MootMediaResponse data, PlugError error) {
        // Only a non-null response triggers onChanged; an update that carries only a PlugError is
        // dropped without any notice.
        if (data != null) {
            listener.onChanged();
        }
    }
}
