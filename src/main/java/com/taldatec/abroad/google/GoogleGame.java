/*
 * Runs the same sign-in flow with games sign-in options and adds achievement unlock and display.
 * Unlike the plain login wrapper, the shared singleton keeps the client and the signed-in account.
 * Init stores a cached account if there is one, and a successful result stores the new account.
 * Both achievement methods build their client from that stored account, so init or a successful
 * login has to come first. Sign-in results arrive only through onActivityResult, which the host
 * activity must forward.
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
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.utils.LKLog;

public class GoogleGame {

    /**
     * Differs from GoogleAuth's code, so one activity can forward results to both classes and each
     * keeps only its own.
     */
    public static final int GOOGLEGAME_REQUEST_CODE = 10087;//requestCode
    /**
     * Used when opening the achievements screen; onActivityResult here acts only on
     * GOOGLEGAME_REQUEST_CODE, so results with this code pass through untouched.
     */
    public static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * Set by init and replaced by login; googleAchievement checks it before unlocking.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleLoginListener mGoogleAuthListener;
    private AchievementsClient mAchievementsClient;
    /**
     * Account the achievements client is built for; it stays null until init finds a cached
     * account or a sign-in result succeeds.
     */
    private GoogleSignInAccount mGoogleSignInAccount;

    private GoogleGame() {
    }

    public static final GoogleGame getInstance() {
        return GoogleGameHolder.INSTANCE;
    }

    public void googleGameInit(Activity activity, GoogleInitListener googleInitListener) {
        LKLog.i("GoogleGame init");
        // DEFAULT_GAMES_SIGN_IN adds the games scope to the profile, email and ID-token requests.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestIdToken(AppEnvironment.getInstance().getGoogleId())
                .requestProfile()
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            googleInitListener.initFinish(null, mGoogleSignInClient);
        } else {
            mGoogleSignInAccount = account;
            googleInitListener.initFinish(account, mGoogleSignInClient);
        }
    }

    public void googleGameLogin(Activity activity, GoogleSignInClient mGoogleSignInClient, final GoogleLoginListener googleLoginListener) {
        LKLog.i("GoogleGame login");
        mGoogleAuthListener = googleLoginListener;
        // The caller's client replaces the one stored by init.
        this.mGoogleSignInClient = mGoogleSignInClient;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLEGAME_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLEGAME_REQUEST_CODE) {
            LKLog.i("GoogleGame onActivityResult:" + requestCode + "," + resultCode + "," + data);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Stored before the listener runs, so achievement calls made from inside loginSuccess
            // already see the new account.
            mGoogleSignInAccount = completedTask.getResult(ApiException.class);
            mGoogleAuthListener.loginSuccess(mGoogleSignInAccount);
        } catch (ApiException e) {
            LKLog.i("signInResult:failed code=" + e.getStatusCode());
            LKLog.i(e.getMessage());
            e.printStackTrace();
            mGoogleAuthListener.LoginFailed(e.getStatusCode() + "," + e.getMessage());
        }
    }

    public void googleGameLogout(Context context, GoogleSignInClient mGoogleSignInClient, final GoogleLogoutListener googleLogoutListener) {
        // Same revoke as the plain wrapper: the context must be an Activity, and logoutSuccess
        // fires on completion whatever the outcome.
        mGoogleSignInClient.revokeAccess().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                LKLog.i("GoogleGame logoutSuccess");
                googleLogoutListener.logoutSuccess();
            }
        });
    }

    public void googleAchievement(Activity activity, String achievementId) {
        LKLog.i("googleAchievement achievementId = " + achievementId);
        // The client is rebuilt on each call from the stored account, so an account from a later
        // login is picked up.
        mAchievementsClient = Games.getAchievementsClient(activity, mGoogleSignInAccount);
        if (null != mGoogleSignInClient) {
            // unlock is fire-and-forget; nothing here learns whether it took effect.
            mAchievementsClient.unlock(achievementId);
        } else {
            LKLog.i("mGoogleSignInClient or mAchievementsClient is null" );
        }
    }

    public void googleAchievementsShow(final Activity activity) {
        LKLog.i("googleAchievementsShow ...");
        mAchievementsClient = Games.getAchievementsClient(activity,mGoogleSignInAccount);
        // The screen opens only when the intent is ready; only a success listener is attached, so
        // nothing runs on failure.
        mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
            }
        });
    }

    private static final class GoogleGameHolder {
        private static final GoogleGame INSTANCE = new GoogleGame();
    }

}
