package com.naver.plug.moot.login;

import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.login.LoginPreferences;

/**
 * Sign-in state of the lounge member. The lounge has no store of its own: it reads the
 * community's login store, where the sign-in keeps the member's login id and number.
 */
public class MootLoginManager {

    public static boolean isLoggedIn() {
        // Signed in means only a non-empty login id. The user number is not checked.
        return !TextUtils.isEmpty(LoginPreferences.getLoginId(GlinkSdk.getContext()));
    }

    public static long getUserNo() {
        // Read from the store with no sign-in check. The value is whatever the store returns when
        // no one is signed in.
        return LoginPreferences.getUserNo(GlinkSdk.getContext());
    }
}
