/*
 * Result of sending a verification code: the server's message, or an error code and text.
 */
package com.taldatec.abroad.account.presenter;

public interface ISendAuthCodeResult {
    void onSendAuthCodeSuccess(String message);

    void onSendAuthCodeFailed(int errorCode, String error);
}
