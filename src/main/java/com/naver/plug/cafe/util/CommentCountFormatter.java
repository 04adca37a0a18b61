package com.naver.plug.cafe.util;

import android.content.Context;

import java.text.NumberFormat;

/**
 * Counts as shown on the screens (grouped digits, "999+" above a maximum), and the small text
 * checks the comment views make.
 */
public class CommentCountFormatter {
    /**
     * With Integer.MAX_VALUE as the maximum, no count ever gets the "+" form.
     */
    public static String format(Context context, int count) {
        return format(context, count, Integer.MAX_VALUE);
    }

    /**
     * Digits are grouped by the first configured locale. With max 999, a count of 1500 shows
     * "999+" and 999 shows "999".
     */
    public static String format(Context context, int count, int max) {
        NumberFormat numberFormat = NumberFormat.getIntegerInstance(context.getResources().getConfiguration().getLocales().get(0));
        return count > max ? numberFormat.format(max) + "+" : numberFormat.format(count);
    }

    /**
     * Null, "" and whitespace-only text all count as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A link without a scheme gets http://. */
    public static String normalizeUrl(String url) {
        // Null comes back as null. Any text containing "://" is left as it is.
        if (url == null || url.contains("://")) return url;
        return "http://" + url;
    }
}
