// Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager: signs in the local stand-in user
// (id and token made at run time) and answers the registered callback on the main looper; a test may make
// it cancel or fail (standin.SignInUsers).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokens;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import standin.SignInUsers;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers on the main looper without starting an activity; the SDK delivers results through
     * CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final SignInUsers.Outcome outcome = SignInUsers.takeOutcome();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            switch (outcome) {
                case CANCEL:
                    target.onCancel();
                    break;
                case FAIL:
                    target.onError(new FacebookException("Stand-in Facebook login failed"));
                    break;
                default:
                    String token = SignInUsers.issueToken(SignInUsers.FACEBOOK);
                    AccessToken accessToken = AccessTokens.signIn(token, SignInUsers.userId(SignInUsers.FACEBOOK), permissions);
                    target.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessTokens.signOut();
    }
}
