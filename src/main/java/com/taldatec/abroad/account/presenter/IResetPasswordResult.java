/*
 * Result of a password reset: success carries nothing, failure an error code and message.
 */
package com.taldatec.abroad.account.presenter;

public interface IResetPasswordResult {
    void onResetPasswordSuccess();

    void onResetPasswordFaield(int errorCode, String error);
}
