/*
 * Outcome of a sign-in: user ID and token, with or without a name, or a failure.
 */
package com.taldatec.abroad.facebook.listener;

public interface FBSignListener {
    void onSignSuccess(String uid, String token, String name);

    void onSignSuccess(String uid, String token);

    void onSignFailed();
}
