/*
 * Result of binding an account: the bound user's info, or an error code and message.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.AccessUserInfo;

public interface IBindResult {
    void onBindSuccess(AccessUserInfo userInfo);

    void onBindFailed(int errorCode, String error);
}
