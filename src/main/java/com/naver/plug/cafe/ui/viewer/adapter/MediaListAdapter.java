/*
 * Exposes a MediaListLoader as a MediaDataSource, reading media and count straight from the loader
 * and wrapping the change listener in a LoadCallbackAdapter.
 */
package com.naver.plug.cafe.ui.viewer.adapter;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.media.MediaListLoader;

/**
 * 미디어 목록 로더를 MediaDataSource 로 연결하는 클래스.
 */
public class MediaListAdapter implements MediaDataSource {

    private final MediaListLoader mediaList;
    private MediaListLoader.LoadListener loadListener;

    public MediaListAdapter(MediaListLoader mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public ArticleMedia getMedia(int position) {
        return mediaList.getMedia(position);
    }

    @Override
    public int getCount() {
        return mediaList.getCount();
    }

    @Override
    public void setListener(DataChangeListener listener) {
        // At most one wrapper stays registered: the previous one is removed first, and passing
        // null only unregisters.
        if (loadListener != null) {
            mediaList.removeListener(loadListener);
            loadListener = null;
        }
        if (listener != null) {
            loadListener = LoadCallbackAdapter.create(listener);
            mediaList.addListener(loadListener);
        }
    }

}
