/*
 * Runs Google sign-in in two steps, first initialising a client and then logging in, through
 * either the plain auth or the games helper. Both paths store the client in a static field. On
 * success they send the account id and id token to a new RegisterPresenter's third-party
 * registration with type "10", whose result goes to the caller's ILoginResult. An empty value or a
 * login failure reports -1. Logout uses the stored client, so it acts only after some login has
 * finished initialising one.
 */
package com.taldatec.abroad.account.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.google.GoogleAuth;
import com.taldatec.abroad.google.GoogleGame;
import com.taldatec.abroad.google.GoogleInitListener;
import com.taldatec.abroad.google.GoogleLoginListener;
import com.taldatec.abroad.google.GoogleLogoutListener;
import com.taldatec.abroad.utils.LKLog;

public class GooglePresenter extends RegisterPresenter {

	ILoginResult mLoginResult;
	/**
	 * Static, so a logout on any instance reaches the client stored by whichever login finished
	 * initialising last.
	 */
	public static GoogleSignInClient mGoogleSignInClient;
	
	public void doGoogleLogin(Activity activity, String deviceId, ILoginResult loginResult) {
		// Overwritten on each call, so overlapping logins on one instance all report to the last
		// callback given.
		mLoginResult = loginResult;

		Analyze.trackEvent("sdk_invoke_google");
		GoogleAuth.getInstance().googleAuthInit(activity, new GoogleInitListener() {
			@Override
			public void initFinish(GoogleSignInAccount account,GoogleSignInClient googleSignInClient) {
				mGoogleSignInClient=googleSignInClient;
				LKLog.i("GoogleAuth1 init finish");
				GoogleAuth.getInstance().googleAuthLogin(activity, googleSignInClient, new GoogleLoginListener() {
					@Override
					public void loginSuccess(GoogleSignInAccount accountInfo) {
						LKLog.d("google登录成功, accountInfo=" + accountInfo);
						String id_token = accountInfo.getIdToken();
						// The account id is sent as the first registration argument, and the id
						// token as the second.
						String oauth_token = accountInfo.getId();
						LKLog.d("GoogleAuth1: uid=" + oauth_token);
						if(!TextUtils.isEmpty(id_token) && !TextUtils.isEmpty(oauth_token)) {
							Analyze.trackEvent("sdk_google_auth_success");
							RegisterPresenter registerPresenter = new RegisterPresenter();
							registerPresenter.doRegisterThird(oauth_token, id_token,"10",  deviceId, mLoginResult);

						}else {
							mLoginResult.onLoginFailed(-1, "token is null");
						}
					}

					@Override
					public void LoginFailed(String errInfo) {

						LKLog.d("google登录失败");
						Analyze.trackEvent("sdk_google_auth_failed", errInfo);
						mLoginResult.onLoginFailed(-1,"onSignFailed");
					}
				});


			}
		});

	}

	/**
	 * Follows the same flow as doGoogleLogin but through GoogleGame, and records the same
	 * analytics event names, so the two paths count together.
	 */
	public void doGoogleGameLogin(Activity activity, String deviceId, ILoginResult loginResult) {
		mLoginResult = loginResult;

		Analyze.trackEvent("sdk_invoke_google");
		GoogleGame.getInstance().googleGameInit(activity, new GoogleInitListener() {
			@Override
			public void initFinish(GoogleSignInAccount account,GoogleSignInClient googleSignInClient) {

				mGoogleSignInClient=googleSignInClient;
				LKLog.i("GoogleGame init finish");
				GoogleGame.getInstance().googleGameLogin(activity, googleSignInClient, new GoogleLoginListener() {
					@Override
					public void loginSuccess(GoogleSignInAccount accountInfo) {
						LKLog.i("googlegame登录成功, accountInfo=" + accountInfo);
						String id_token = accountInfo.getIdToken();
						String oauth_token = accountInfo.getId();
						LKLog.i("GoogleGame: uid=" + oauth_token);
						if(!TextUtils.isEmpty(id_token) && !TextUtils.isEmpty(oauth_token)) {
							Analyze.trackEvent("sdk_google_auth_success");

							RegisterPresenter registerPresenter = new RegisterPresenter();
							registerPresenter.doRegisterThird(oauth_token, id_token,"10", deviceId, mLoginResult);

						}else {
							mLoginResult.onLoginFailed(-1, "token is null");
						}
					}

					@Override
					public void LoginFailed(String errInfo) {

						LKLog.d("googlegame登录失败");
						Analyze.trackEvent("sdk_google_auth_failed", errInfo);
						mLoginResult.onLoginFailed(-1,"onSignFailed");

					}
				});


			}
		});
	}

	public void doGoogleLogout(Activity activity, GoogleLogoutListener googleLogoutListener) {
		if (mGoogleSignInClient != null) {
			// In games mode no sign-out request is made and googleLogoutListener is never called.
			if(AppEnvironment.getInstance().isUseGoogleGame()) {
				LKLog.i("googlegame退出");
			}else {
				GoogleAuth.getInstance().googleAuthLogout(activity, mGoogleSignInClient, googleLogoutListener);
			}
		}else {
			// The field stays null until a login's init step has finished.
			LKLog.i("mGoogleSignInClient为空");
		}

	}

}
