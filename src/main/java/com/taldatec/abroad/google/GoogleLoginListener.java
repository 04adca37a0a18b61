/*
 * Outcome of a Google sign-in: the signed-in account, or an error text.
 */
package com.taldatec.abroad.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleLoginListener {
    void loginSuccess(GoogleSignInAccount account);

    void LoginFailed(String errInfo);
}
