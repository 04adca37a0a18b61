/*
 * Result of a login attempt: the user's info, or an error code with its message.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.AccessUserInfo;

public interface ILoginResult {
    void onLoginSuccess(AccessUserInfo userInfo);

    void onLoginFailed(int errorCode, String errorMessage);
}
