package com.naver.plug.cafe.ui.viewer.adapter;

import com.naver.plug.cafe.api.response.ArticleMedia;

/**
 * The media a viewer pages through.
 */
public interface MediaDataSource {

    /**
     * After a change the viewer reloads its pages from getMedia and getCount.
     */
    interface DataChangeListener {
        void onDataChanged();
    }

    /**
     * position runs from 0 to getCount() - 1.
     */
    ArticleMedia getMedia(int position);

    int getCount();

    /** The listener told when the media change; null stops telling. */
    void setListener(DataChangeListener listener);
}
