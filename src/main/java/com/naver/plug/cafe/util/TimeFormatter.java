package com.naver.plug.cafe.util;

import java.util.Locale;

/**
 * Durations: play times as m:ss (h:mm:ss from an hour on), elapsed broadcast time as hh:mm:ss.
 */
public class TimeFormatter {
    /**
     * Negative times show as 0:00. 65000 ms gives "1:05" and 3725000 ms gives "1:02:05".
     */
    public static String format(long millis) {
        long seconds = Math.max(0, millis / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Always three two-digit fields: 3725000 ms gives "01:02:05" and 65000 ms gives "00:01:05".
     */
    public static String formatElapsed(int millis) {
        int seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
