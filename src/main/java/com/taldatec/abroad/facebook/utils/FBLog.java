/*
 * Writes info-level messages under the LK_Facebook tag while print is true.
 */
package com.taldatec.abroad.facebook.utils;

import android.util.Log;

public class FBLog {
    private static boolean print = true;

    public static void i(String info){
        if (print) {
            Log.i("LK_Facebook", info);
        }
    }
}
