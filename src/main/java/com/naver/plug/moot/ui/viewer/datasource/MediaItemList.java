package com.naver.plug.moot.ui.viewer.datasource;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.List;

/**
 * A fixed list of media (an article's, a profile image, banners); it never changes.
 */
public class MediaItemList implements MediaDataSource {

    private final List<MootResponses.MootMediaResponse.Data> items;

    public MediaItemList(List<MootResponses.MootMediaResponse.Data> items) {
        this.items = items;
    }

    @Override
    public MootResponses.MootMediaResponse.Data getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void setListener(DataChangeListener listener) {
    }
}
