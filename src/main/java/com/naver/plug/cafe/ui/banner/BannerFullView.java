package com.naver.plug.cafe.ui.banner;

import android.content.Context;

import com.naver.glink.android.sdk.R;

/**
 * A banner filling a page of the home pager.
 */
public class BannerFullView extends AbsBanner {

    public BannerFullView(Context context) {
        super(context);
    }

    /**
     * A full-page banner reuses the main banner's view type for its clicks.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.item_banner_full;
    }

    @Override
    protected int getViewType() {
        return BannersFragmentView.VIEW_TYPE_MAIN;
    }
}
