/*
 * Three login callbacks: one before login with its parameters, one on success with the auth info,
 * one on failure with a message.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.model.LoginParams;

public class LoginHook {

    public static interface LoginBeforeHook {
        public void onLoginBefore(LoginParams loginParams);
    }

    public static interface LoginSuccessHook {
        public void onLoginSuccess(AuthInfo authInfo);
    }

    public static interface LoginFailedHook {
        public void onLoginFailed(String message);
    }
}
