package com.taldatec.abroad.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 账号系统提示
 */
public class LKToast extends Toast {
    /** Only the static calls are used; Toast has no constructor without a context. */
    private LKToast(Context context) {
        super(context);
    }

    public static void showText(Context context, String text, boolean success) {
        // Success shows briefly, while a failure stays up for the long duration.
        Toast.makeText(context, text, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showText(Context context, String text) {
        showText(context, text, true);
    }
}
