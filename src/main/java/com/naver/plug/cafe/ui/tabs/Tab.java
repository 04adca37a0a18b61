/*
 * Model for one entry of the tab bar: fixed type, icon and content view, plus the mutable badge
 * and attachment flags that TabsFragmentView reads and updates.
 */
package com.naver.plug.cafe.ui.tabs;

import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.core.model.BaseModel;

public class Tab extends BaseModel {
    public enum Type {
        BANNERS,  // 배너
        NOTICE, // 공지사항(이벤트)
        ALL_MEDIA,
        SEARCH, // 검색

        PROFILE,  // 카페프로필
        ALL_ARTICLES,
        PHOTOS,
        VIDEOS,
        SHOME,

        STREAMING,

        NONE;

        /**
         * Each constant's name joined by a colon to its class name, giving each constant its own
         * tag for fragment-manager lookups.
         */
        public final String fragmentTag = name() + ":" + getClass().getName();
    }

    public final Type type;
    final int iconResId;
    public final PlugFragmentView fragmentView;

    boolean showNewIcon;
    /**
     * Set once the tab's fragment view has been added to the fragment manager; replaceTabs keeps
     * an attached banner tab.
     */
    public boolean attached;

    public Tab(Type type, int iconResId, PlugFragmentView fragmentView) {
        this.type = type;
        this.iconResId = iconResId;
        this.fragmentView = fragmentView;
    }

}
