package com.naver.plug.cafe.util;

/**
 * Holds callbacks for checks whose answer comes later.
 */
public class CheckUtil {
    /** The answer of a yes/no check. */
    public interface ResultCallback {
        void onResult(boolean result);
    }
}
