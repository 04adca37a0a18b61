/*
 * Payment callback with success, failure and cancel outcomes, each coded.
 */
package com.taldatec.sdk.pay.google.listener;

public interface LKPayListener {

    void onSuccess(int code, String reason);

    void onFailed(int code, String reason);

    void onCancel(int code, String reason);

}
