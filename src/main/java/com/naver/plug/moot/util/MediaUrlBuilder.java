package com.naver.plug.moot.util;

import android.text.TextUtils;

/**
 * Adds the media server's resize query ("type") to a lounge image URL.
 */
public class MediaUrlBuilder {

    public static String build(String url, MootAccount preset) {
        return withType(url, preset.type);
    }

    public static String build(String url, int maxWidth) {
        return withType(url, "w" + maxWidth);
    }

    /**
     * Keeps any query the URL already has: "/p/a.jpg" becomes "/p/a.jpg?type=w720", and
     * "/p/a.jpg?x=1" becomes "/p/a.jpg?x=1&type=w720".
     */
    private static String withType(String url, String type) {
        // A null or empty URL comes back unchanged, without a type query.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "type=" + type;
    }
}
