/*
 * Converts the stored guest account into a regular account with a chosen name and password. The
 * guest record is read on a pool thread, and the password and guest account are RSA-encrypted. The
 * bind request is then posted from a dedicated HandlerThread. On success the local guest is
 * deleted and LoginPresenter logs in with the new credentials. The login's outcome reaches the
 * caller's IBindResult through mLoginResult, which also quits that thread's Looper. Subclasses
 * share selectGuest and deleteLocalGuest to reach the same guest record.
 */
package com.taldatec.abroad.account.presenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.config.Contants;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GuestRegularPresenter extends LoginPresenter {

	private String mAccount;
	private String mPassword;
	private IBindResult mBindResult;
	/**
	 * Holds the Looper of the current bind's thread. It is quit when the request fails or when the
	 * follow-up login reports, so each thread lasts for one bind. Each call overwrites it.
	 */
	private Looper mLooper;

	public void doGuestConvertToLK(final String account,final String password, String deviceId, IBindResult bindResult) {
		mAccount = account;
		mPassword = password;
		mBindResult = bindResult;

		selectGuest(new OnSelectListener() {
			@Override
			public void onResult(UserInfo guestInfo) {	
				
				final String gameId = AppEnvironment.getInstance().getGameId();
				
				try {
					// The request carries the new account name and guest account in plain text,
					// the password only in encrypted form, and the encrypted guest account as key.
					String pw = RSAUtil.encryptByPublicKeyForSpilt(password.getBytes());
					String key = RSAUtil.encryptByPublicKeyForSpilt(guestInfo.getAccount().getBytes());
					LKLog.i("游客转正地址：" + Contants.TOURIST_BIND_LK_URL);
					LKLog.i("地址参数验证码：" + "123456");
					//游客信息存在数据库、取出来传给接口
					LKLog.i("guest="+guestInfo.getAccount()+", account="+account);



					HashMap<String, String> params = new HashMap<>();
					params.put("newPassport", account);
					params.put("oldPassport", guestInfo.getAccount());
					params.put("password", pw);
					params.put("type", "7");
					params.put("verificationCode", "123456");
					params.put("gameId", gameId);
					params.put("id", deviceId);
					params.put("key", key);


					// A pool thread can't take a second Looper once its first has quit: each bind gets
					// a thread of its own that serves the replies and ends with the bind.
					HandlerThread thread = new HandlerThread("GuestBind");
					thread.start();
					// getLooper blocks until the new thread has prepared its Looper, so the
					// Handler below always gets a usable one.
					mLooper = thread.getLooper();

					new Handler(mLooper).post(() -> HttpUtils.post(Contants.TOURIST_BIND_LK_URL, params, new HttpListener() {
						@Override
						public void onSuccess(JSONObject object) {
							
							//游客转正成功,删除游客信息
							deleteLocalGuest();
							
							// The login uses the new name and password with type 0 and bindEmail
							// 1. The Looper is not quit here; mLoginResult quits it once the login
							// reports.
							UserInfo result = new UserInfo();
							result.setAccount(mAccount);
							result.setPassword(mPassword);
							result.setType(0);//普通账号
							result.setBindEmail(1);
							LoginPresenter loginPresenter = new LoginPresenter();
							loginPresenter.doLogin(result, mLoginResult);
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							// The Looper is quit before reporting, so a failed bind does not leave
							// its thread running.
							quitLooper();
							if (mBindResult != null) {
								switch (errorCode) {
								case -1402:
									mBindResult.onBindFailed(-1402, "玩家原账号不存在");
									break;
								case -1:
									mBindResult.onBindFailed(-1, "绑定失败");
									break;
								default:
									mBindResult.onBindFailed(errorCode, errorMsg);
									break;
								}
							}
						}
					}));

				} catch (Exception e) {
					e.printStackTrace();
					if (mBindResult != null) {
						// Told on the main thread: this pool thread has no Looper for the screen's toast.
						new Handler(Looper.getMainLooper()).post(() -> mBindResult.onBindFailed(-1, "绑定失败"));
					}
				}
				
			}
		});
	}

	/**
	 * This bridges the follow-up login to the bind callbacks, and it relies on mBindResult, which
	 * doGuestConvertToLK sets before any request.
	 */
	ILoginResult mLoginResult = new ILoginResult() {
		@Override
		public void onLoginSuccess(AccessUserInfo userInfo) {
			quitLooper();
			mBindResult.onBindSuccess(userInfo);
		}

		@Override
		public void onLoginFailed(int errorCode, String errorMsg) {
			quitLooper();
			mBindResult.onBindFailed(errorCode, errorMsg);
		}
	};

	/**
	 * Does nothing when no bind has created a thread yet.
	 */
	private void quitLooper() {
		if (mLooper != null) {
			mLooper.quit();
		}
	}
	
	/**
	 * 查询游客用户信息
	 * 
	 */
	protected void selectGuest(final OnSelectListener listener) {
		// The query runs on the shared pool, and the listener is called on that pool thread with
		// whatever queryTouristUser returns.
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				//取游客账号信息
				UserInfo guestInfo = DBUtil.getInstance().queryTouristUser();
				if (listener != null) {
					listener.onResult(guestInfo);
				}
			}
		});
	}
	
	/**
	 * 删除游客用户信息
	 * 
	 */
	protected void deleteLocalGuest() {
		// The delete is queued and not awaited, so callers are never told when it completes.
		ThreadPoolManager.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				//删除游客账号信息
				DBUtil.getInstance().deleteTourist();
			}
		});
	}

	/**
	 * Implementations run on a pool thread, so any UI work they do must be posted elsewhere.
	 */
	protected interface OnSelectListener {
		void onResult(UserInfo guestInfo);
	}
}
