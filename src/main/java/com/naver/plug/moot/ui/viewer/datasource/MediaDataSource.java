package com.naver.plug.moot.ui.viewer.datasource;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * The lounge media a viewer pages through.
 */
public interface MediaDataSource {

    /**
     * Told when the media change, so a viewer can refresh its pages.
     */
    interface DataChangeListener {
        void onChanged();
    }

    MootResponses.MootMediaResponse.Data getItem(int position);

    int getCount();

    /** The listener told when the media change; null stops telling. */
    void setListener(DataChangeListener listener);
}
