/*
 * True for any non-null string with at least one character, whitespace included.
 */
package com.naver.plug.cafe.util;

public class TextUtil {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
