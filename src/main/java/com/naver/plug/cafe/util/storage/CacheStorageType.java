/*
 * Kinds of cached file; each name, lowercased, names a cache folder.
 */
package com.naver.plug.cafe.util.storage;

public enum CacheStorageType {
    IMAGE, VIDEO
}
