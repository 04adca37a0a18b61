// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn: signs in the local
// stand-in user (id and id token made at run time) when the sign-in result is read; a test may make it
// cancel (ApiException 12501) or fail (12500) through standin.SignInUsers.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.SignInUsers;

public final class GoogleSignIn {
    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    /**
     * Ignores the intent: the outcome comes from SignInUsers, and a success also sets the last
     * account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        switch (SignInUsers.takeOutcome()) {
            case CANCEL:
                return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
            case FAIL:
                return Tasks.forException(new ApiException(new Status(12500, "Sign in failed")));
            default:
                String id = SignInUsers.userId(SignInUsers.GOOGLE);
                lastSignedIn = new GoogleSignInAccount(id, SignInUsers.issueToken(SignInUsers.GOOGLE), SignInUsers.email(SignInUsers.GOOGLE));
                return Tasks.forResult(lastSignedIn);
        }
    }

    static void signOut() {
        lastSignedIn = null;
    }
}
