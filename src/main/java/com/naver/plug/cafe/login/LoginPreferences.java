package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member (login id, user number, session token) and the chosen lounge, kept in
 * SharedPreferences. The login id is "" while signed out.
 */
public class LoginPreferences {
    private static final String PREFERENCES = "com.naver.plug.login";
    private static final String LOGIN_ID = "login_id";
    private static final String USER_NO = "user_no";
    private static final String TOKEN = "token";
    private static final String LOUNGE_NO = "lounge_no";

    private static SharedPreferences preferences(Context context) {
        // A MODE_PRIVATE file opened through the application context, so it is the same file
        // whatever context is passed.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveLoungeNo(Context context, int loungeNo) {
        // apply() writes to disk in the background; the new value reads back at once in this
        // process.
        preferences(context).edit().putInt(LOUNGE_NO, loungeNo).apply();
    }

    /** The lounge saved by {@link #saveLoungeNo}, or the given default. */
    public static int getLoungeNo(Context context, int defaultLoungeNo) {
        return preferences(context).getInt(LOUNGE_NO, defaultLoungeNo);
    }

    public static int getUserNo(Context context) {
        // 0 while signed out.
        return preferences(context).getInt(USER_NO, 0);
    }

    public static String getLoginId(Context context) {
        return preferences(context).getString(LOGIN_ID, "");
    }

    public static void setLoginId(Context context, String loginId) {
        // Changes only the login id; the user number and token stay.
        preferences(context).edit().putString(LOGIN_ID, loginId).apply();
    }

    /** The session token, null while signed out. */
    public static String getToken(Context context) {
        return preferences(context).getString(TOKEN, null);
    }

    static void saveSession(Context context, String loginId, int userNo, String token) {
        // One edit, so the three values are applied together.
        preferences(context).edit().putString(LOGIN_ID, loginId).putInt(USER_NO, userNo).putString(TOKEN, token).apply();
    }

    static void clearSession(Context context) {
        // Leaves the lounge number, so the chosen lounge outlives a sign-out.
        preferences(context).edit().remove(LOGIN_ID).remove(USER_NO).remove(TOKEN).apply();
    }
}
