/*
 * Callback pair reporting a consume call's success, or failure with code.
 */
package com.taldatec.sdk.pay.google.listener;

public interface ConsumeListener {

    void onSuccess();

    void onFailed(int code, String reason);
}
