package com.naver.plug.moot.util;

/**
 * Image size presets of the lounge media server: each asks for an image resized to fit a box.
 */
public enum MootAccount {
    ARTICLES_LIST_PHOTO("f120_120"),
    ARTICLES_LIST_VIDEO("f120_120"),
    COMMUNITY_INFO_LANDSCAPE_ICON("f160_160"),
    COMMUNITY_INFO_PORTRAIT_ICON("f120_120"),
    COMMUNITY_INFO_LANDSCAPE_BG("w1280"),
    COMMUNITY_INFO_PORTRAIT_BG("w720"),
    USER_PROFILE("f200_200"),
    VIEWER_IMAGE("w1280");

    /**
     * Widths of the video thumbnail in the viewer.
     */
    public static final int VIEWER_VIDEO_LANDSCAPE = 1280;
    /**
     * Passed to build(url, width), 1280 yields type=w1280, the same query as VIEWER_IMAGE.
     */
    public static final int VIEWER_VIDEO_PORTRAIT = 720;

    /**
     * Package-private; MediaUrlBuilder.build(url, preset) sends it as the type value. Several
     * presets share a value, such as f120_120.
     */
    final String type;

    MootAccount(String type) {
        this.type = type;
    }
}
