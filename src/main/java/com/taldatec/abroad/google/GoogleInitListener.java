package com.taldatec.abroad.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Gives the sign-in client together with any remembered account, in one call.
 */
public interface GoogleInitListener {
    /** account is null when nobody is signed in */
    void initFinish(GoogleSignInAccount account, GoogleSignInClient googleSignInClient);
}
