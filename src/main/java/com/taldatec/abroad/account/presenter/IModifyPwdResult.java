/*
 * Result of changing the password: the stored account record, or an error code and message.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.db.UserInfo;

public interface IModifyPwdResult {
    void onModifySuccess(UserInfo userInfo);

    void onModifyFailed(int errorCode, String error);
}
