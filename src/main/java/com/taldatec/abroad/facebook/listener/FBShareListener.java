/*
 * Outcome of a share, success or failure, neither carrying any data.
 */
package com.taldatec.abroad.facebook.listener;

public interface FBShareListener {
    void onShareSuccess();

    void onShareFailed();
}
