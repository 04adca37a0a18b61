/*
 * Result of checking a verification code: success with no data, or an error code and message.
 */
package com.taldatec.abroad.account.presenter;

public interface IVerifyAuthCodeResult {
    void onVerifyAuthCodeSuccess();

    void onVerifyAuthCodeFailed(int errorCode, String error);
}
