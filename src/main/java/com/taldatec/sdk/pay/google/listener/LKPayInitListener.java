/*
 * Payment initialization callback; both outcomes carry a code and reason.
 */
package com.taldatec.sdk.pay.google.listener;

public interface LKPayInitListener {

    void onSuccess(int code, String reason);

    void onFailed(int code, String reason);

}
