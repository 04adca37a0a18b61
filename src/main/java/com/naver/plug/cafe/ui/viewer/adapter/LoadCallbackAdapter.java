/*
 * Turns a MediaListLoader load result into a DataChangeListener call, so a media source hears
 * about loads without depending on the loader's callback type.
 */
package com.naver.plug.cafe.ui.viewer.adapter;

import com.naver.plug.cafe.api.response.ArticleResponse;
import com.naver.plug.cafe.ui.media.MediaListLoader;
import com.naver.plug.core.api.PlugError;

/**
 * 로딩 결과를 DataChangeListener 로 전달하는 클래스.
 */
final class LoadCallbackAdapter implements MediaListLoader.LoadListener {

    private final MediaDataSource.DataChangeListener listener;

    private LoadCallbackAdapter(MediaDataSource.DataChangeListener listener) {
        this.listener = listener;
    }

    public static MediaListLoader.LoadListener create(MediaDataSource.DataChangeListener listener) {
        return new LoadCallbackAdapter(listener);
    }

    @Override
    public void onLoaded(ArticleResponse response, PlugError e) {
        // Only a non-null response counts as a change; a load without a response is not reported,
        // whatever its error.
        if (response != null) {
            listener.onDataChanged();
        }
    }
}
