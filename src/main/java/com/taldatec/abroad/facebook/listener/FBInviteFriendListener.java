/*
 * Outcome of a friend invitation, success or failure, neither carrying any data.
 */
package com.taldatec.abroad.facebook.listener;

public interface FBInviteFriendListener {
    void onInviteSuccess();

    void onInviteFailed();
}
