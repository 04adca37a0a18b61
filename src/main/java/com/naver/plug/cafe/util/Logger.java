/*
 * Thin wrapper over android.util.Log with a fixed tag. debug uses Log.d; log uses info for text
 * and warning for a Throwable; the error variants use Log.e. When printf formatting fails, the raw
 * format string is logged instead.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * The library's log, one tag per class, with printf-style messages.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        // Each call makes a new Logger that holds only its tag, so a class normally keeps one in a
        // static field.
        return new Logger(tag);
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void log(String message) {
        Log.i(tag, message);
    }

    public void log(Throwable throwable) {
        Log.w(tag, throwable);
    }

    public void error(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    /** A message with printf arguments; a Throwable as last argument is logged with its trace. */
    public void error(String format, Object... args) {
        // The trailing Throwable still takes part in formatting. For example, error("load %s
        // failed", e) puts e.toString() in the text and also logs the stack trace.
        Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        Log.e(tag, format(format, args), cause);
    }

    public void errorWithMessage(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public void logException(Throwable throwable, String message) {
        Log.e(tag, message, throwable);
    }

    private static String format(String format, Object... args) {
        // With no arguments nothing is formatted, so a literal % in a plain message is logged as
        // is.
        if (args.length == 0) return format;
        try {
            // A format that does not match its arguments, such as "%d" given a String, logs the
            // unformatted pattern instead of throwing.
            return String.format(format, args);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }
}
