/*
 * Starts a Facebook sign-in and, once it yields a non-empty user id and token, passes the token to
 * a new RegisterPresenter's third-party registration with type "11". That registration reports to
 * the caller's ILoginResult. A sign-in failure, or an empty id or token, reports code -1 instead.
 */
package com.taldatec.abroad.account.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.facebook.listener.FBSignListener;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.utils.LKLog;

public class FacebookPresenter extends RegisterPresenter {

	ILoginResult mLoginResult;

	public void doFacebookLogin(Activity activity, String deviceId, ILoginResult loginResult) {
		mLoginResult = loginResult;

		Analyze.trackEvent("sdk_invoke_facebook");
		FBClient.getInstance().signInWithMeInfo(new FBSignListener() {
			@Override
			public void onSignSuccess(String UID, String token,String fbName) {
				LKLog.i("onSignSuccess: uid=" + UID + ", fbName="+fbName);
				if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(UID)) {
					Analyze.trackEvent("sdk_facebook_auth_success");
					// 第三方账号注册
					RegisterPresenter registerPresenter = new RegisterPresenter();
					// The token fills both the first and the second argument; the UID is only
					// checked for emptiness and is not sent.
					registerPresenter.doRegisterThird(token, token,"11", deviceId, mLoginResult);
				}else {
					mLoginResult.onLoginFailed(-1, "token is null");
				}
			}

			@Override
			public void onSignSuccess(String UID, String token) {
				LKLog.i("onSignSuccess: uid=" + UID);
			}

			@Override
			public void onSignFailed() {
				Analyze.trackEvent("sdk_facebook_auth_failed", "Facebook onSignFailed");
				mLoginResult.onLoginFailed(-1,"Facebook onSignFailed");
			}
		});
	}
}
