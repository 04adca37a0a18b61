/*
 * Main banner variant: inflates the large banner layout and tags its clicks with the main view
 * type, the same type as the full-page banner's.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;

import com.naver.glink.android.sdk.R;

/**
 * The large banner above the banner list.
 */
public class BannerMainView extends AbsBanner {

    public BannerMainView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_banner_main;
    }

    @Override
    protected int getViewType() {
        return BannersFragmentView.VIEW_TYPE_MAIN;
    }
}
