/*
 * Consume callback in which both outcomes carry a code and reason.
 */
package com.taldatec.sdk.pay.google.listener;

public interface LKConsumeListener {

    void onSuccess(int code, String reason);

    void onFailed(int code, String reason);
}
