/*
 * Sub banner variant: inflates the small row layout and tags its clicks with the sub view type, so
 * a click handler can tell rows apart.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;

import com.naver.glink.android.sdk.R;

/**
 * A row of the banner list.
 */
public class BannerSmallView extends AbsBanner {

    public BannerSmallView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_banner_small;
    }

    @Override
    protected int getViewType() {
        return BannersFragmentView.VIEW_TYPE_SUB;
    }
}
