package com.naver.plug.cafe.util.storage;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.File;

/**
 * The library's folders in the app's cache directory, one per kind of file.
 */
public class CacheStorage {
    private static final CacheStorage INSTANCE = new CacheStorage();

    public static CacheStorage getInstance() {
        return INSTANCE;
    }

    /** The folder of that kind (made when missing); the cache root for null. */
    public File getDirectory(CacheStorageType type) {
        // E.g. VIDEO gives <cache>/plug/video. Locale.US keeps the lower-casing the same whatever
        // the device locale.
        File directory = new File(GlinkSdk.getContext().getCacheDir(), type == null ? "plug" : "plug/" + type.name().toLowerCase(java.util.Locale.US));
        // The result is ignored because a folder that already exists returns false; the folder is
        // returned either way.
        directory.mkdirs();
        return directory;
    }

    public String getCachePath(CacheStorageType type) {
        return getDirectory(type).getAbsolutePath();
    }
}
