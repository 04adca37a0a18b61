/*
 * Static checks of account form input: email shape, password rule and six-digit code; null or
 * empty input always fails.
 */
package com.taldatec.abroad.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class AppUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Six to twenty ASCII letters or digits only: "abc123" passes, while "abc 12" and "abc12"
     * fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    private static final Pattern VERIFICATION = Pattern.compile("^[0-9]{6}$");

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /**
     * @return null when the password keeps the rule, else the rule's text
     */
    public static String isPwd(Context context, String password) {
        if (!TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches()) {
            return null;
        }
        // The rule text is a string resource looked up by name, so it must exist in the app's
        // package.
        return context.getString(RTools.getString(context, "lksea_password_rule"));
    }

    public static boolean isVerification(String code) {
        return !TextUtils.isEmpty(code) && VERIFICATION.matcher(code).matches();
    }
}
