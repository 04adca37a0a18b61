/*
 * Matches only the back key's release, so a handler acts once per press rather than on both down
 * and up.
 */
package com.naver.plug.cafe.util;

import android.view.KeyEvent;

public class KeyEventUtils {
    /** The back key was released. */
    public static boolean isBackPressed(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }
}
