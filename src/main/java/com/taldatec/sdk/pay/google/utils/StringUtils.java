/*
 * Static helpers that treat null and empty values alike.
 */
package com.taldatec.sdk.pay.google.utils;

import java.util.Collection;

/**
 * Null and empty checks for the pay wrapper.
 */
public class StringUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(CharSequence text) {
        // Both null and a zero-length sequence such as "" give true.
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        // Because this is the exact negation, a null collection gives false.
        return !isEmpty(collection);
    }
}
