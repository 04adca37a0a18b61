package com.naver.plug.cafe.util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.naver.glink.android.sdk.GlinkSdk;

/**
 * Loads images ahead into Glide's cache (a lounge cover before it is shown).
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private static final Logger LOGGER = Logger.getLogger("ImageLoader");

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing is loaded for a null url or before the SDK has a context.
     */
    public void load(String url) {
        if (url == null || GlinkSdk.getContext() == null) return;
        // SOURCE caches the original download on disk; preload fetches without any view to show it
        // in.
        Glide.with(GlinkSdk.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
    }

    /** Notes a list that came back empty (a search with no result). */
    public void report(String message) {
        LOGGER.log(message);
    }

    public void log(String message) {
        LOGGER.log(message);
    }
}
