/*
 * Wraps Google Sign-In for plain login through one shared instance. Init builds a client that asks
 * for an ID token for the configured server ID and for the email, then hands the client and any
 * cached account to the caller. Login stores the listener and opens the sign-in screen. The host
 * activity must forward its onActivityResult here, where the result becomes a success or failure
 * call on that stored listener. Logout revokes access and reports back through the activity.
 */
package com.taldatec.abroad.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.utils.LKLog;

public class GoogleAuth {

    /**
     * onActivityResult uses this code to pick the sign-in result out of the results the host
     * forwards; GoogleGame uses a different code, so one activity can forward to both.
     */
    public static final int GOOGLEAUTH_REQUEST_CODE = 10086;//requestCode

    /**
     * Set by googleAuthLogin and read when the result arrives, so login must run before a matching
     * result is forwarded; each new login replaces it.
     */
    private GoogleLoginListener mGoogleAuthListener;

    private GoogleAuth() {
    }

    public static GoogleAuth getInstance() {
        return GoogleAuthHolder.INSTANCE;
    }

    public void googleAuthInit(Activity activity, GoogleInitListener googleInitListener) {
        LKLog.i("GoogleAuth init");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppEnvironment.getInstance().getGoogleId())
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Reads the account cached from an earlier sign-in on this device, or null if there is
        // none.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Both branches pass the account as it is, so the listener gets null exactly when nothing
        // is cached.
        if (account == null) {
            googleInitListener.initFinish(null, mGoogleSignInClient);
        } else {
            googleInitListener.initFinish(account, mGoogleSignInClient);
        }
    }

    public void googleAuthLogin(Activity activity, GoogleSignInClient mGoogleSignInClient, final GoogleLoginListener googleLoginListener) {
        LKLog.i("GoogleAuth login");
        mGoogleAuthListener = googleLoginListener;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLEAUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLEAUTH_REQUEST_CODE) {
            LKLog.i("GoogleAuth onActivityResult:" + requestCode + "," + resultCode + "," + (data == null ? null : data.getDataString()));
            // The task built from the returned intent is already complete, so handleSignInResult
            // can read it at once.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) rethrows a failure as ApiException; the listener then
            // gets "code,message", so status 7 with message m arrives as "7,m".
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mGoogleAuthListener.loginSuccess(account);
        } catch (ApiException e) {
            LKLog.i("signInResult:failed code=" + e.getStatusCode() + ", message=" + e.getMessage());
            e.printStackTrace();
            mGoogleAuthListener.LoginFailed(e.getStatusCode() + "," + e.getMessage());
        }
    }

    public void googleAuthLogout(Context context, GoogleSignInClient mGoogleSignInClient, final GoogleLogoutListener googleLogoutListener) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        // logoutSuccess runs when the revoke task completes, and the task result is not checked.
        mGoogleSignInClient.revokeAccess().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                LKLog.i("GoogleAuth logoutSuccess");
                googleLogoutListener.logoutSuccess();
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and class
     * initialization runs it once even across threads.
     */
    private static final class GoogleAuthHolder {
        private static final GoogleAuth INSTANCE = new GoogleAuth();
    }

}
