/*
 * Answer to a friend lookup: the found IDs as an array, or a failure without details.
 */
package com.taldatec.abroad.facebook.listener;

public interface FBFriendListener {
    void onFindFriends(String[] ids);

    void onFindFailed();
}
