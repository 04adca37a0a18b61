/*
 * Called once a Google sign-out has finished; the listener gets no data.
 */
package com.taldatec.abroad.google;

public interface GoogleLogoutListener {
    void logoutSuccess();
}
