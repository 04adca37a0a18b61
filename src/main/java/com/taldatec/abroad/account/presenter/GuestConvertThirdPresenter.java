/*
 * Links the locally stored guest account to a Facebook or Google identity. A sign-in yields a name
 * and a token. executeBind then reads the guest record on a pool thread and sends both values in a
 * Message to mHandler. The handler encrypts the guest account into a key and posts the bind
 * request. On result "1" it deletes the local guest and logs in as the returned passport through
 * LoginPresenter. The sign-in path sets mBindAccountType, which becomes the type of that login.
 * Sign-in failures, request failures and the login outcome all reach the caller's IBindResult.
 */
package com.taldatec.abroad.account.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.config.Contants;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.facebook.listener.FBSignListener;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.google.GoogleAuth;
import com.taldatec.abroad.google.GoogleGame;
import com.taldatec.abroad.google.GoogleInitListener;
import com.taldatec.abroad.google.GoogleLoginListener;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GuestConvertThirdPresenter extends GuestRegularPresenter {
    private IBindResult mBindResult;
    /**
     * The value is 2 for Facebook and 3 for Google. The sign-in callback writes it before
     * executeBind, so the login after the bind carries the matching account type.
     */
    private int mBindAccountType = 2;

    public void doGuestConvertToFB(Activity activity, IBindResult bindResult) {
        mBindResult = bindResult;

        FBClient.getInstance().release();
        FBClient.getInstance().signInWithMeInfo(new FBSignListener() {
            @Override
            public void onSignSuccess(String UID, String token, String fbName) {
                LKLog.i("onSignSuccess: uid=" + UID + ", fbName=" + fbName);
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(UID)) {
                    mBindAccountType = 2;
                    // As in the plain Facebook login, the token fills both thirdName and token,
                    // and the UID is only checked.
                    executeBind(token, token, "11");
                } else {
                    mBindResult.onBindFailed(-1, "token is null");
                }
            }

            @Override
            public void onSignSuccess(String UID, String token) {
                LKLog.i("onSignSuccess: uid=" + UID);
            }

            @Override
            public void onSignFailed() {
                mBindResult.onBindFailed(-1, "Facebook onSignFailed");
            }
        });
    }

    public void doGuestConvertToGoogle(Activity activity, IBindResult bindResult) {
        mBindResult = bindResult;
        // The environment flag chooses the games helper or plain Google auth. After login, both
        // branches behave alike: the email goes as thirdName with the id token and type "10".
        if (AppEnvironment.getInstance().isUseGoogleGame()) {
            GoogleGame.getInstance().googleGameInit(activity, new GoogleInitListener() {
                @Override
                public void initFinish(GoogleSignInAccount account, GoogleSignInClient googleSignInClient) {
                    LKLog.i("GoogleGame init finish");
                    GoogleGame.getInstance().googleGameLogin(activity, googleSignInClient, new GoogleLoginListener() {
                        @Override
                        public void loginSuccess(GoogleSignInAccount accountInfo) {
                            LKLog.d("google登录成功, accountInfo=" + accountInfo);
                            String id_token = accountInfo.getIdToken();
                            String email = accountInfo.getEmail();
                            LKLog.d("GoogleGame: email=" + email);
                            // Both the email and the id token are required; if either is missing,
                            // -1 is reported without contacting the server.
                            if (!TextUtils.isEmpty(id_token) && !TextUtils.isEmpty(email)) {
                                mBindAccountType = 3;
                                executeBind(email, id_token, "10");
                            } else {
                                mBindResult.onBindFailed(-1, "token is null");
                            }
                        }

                        @Override
                        public void LoginFailed(String errInfo) {
                            LKLog.d("google登录失败");
                            mBindResult.onBindFailed(-1, "onSignFailed");
                        }
                    });
                }
            });
        } else {
            GoogleAuth.getInstance().googleAuthInit(activity, new GoogleInitListener() {
                @Override
                public void initFinish(GoogleSignInAccount account, GoogleSignInClient googleSignInClient) {
                    LKLog.i("GoogleAuth1 init finish");
                    GoogleAuth.getInstance().googleAuthLogin(activity, googleSignInClient, new GoogleLoginListener() {
                        @Override
                        public void loginSuccess(GoogleSignInAccount accountInfo) {
                            LKLog.d("google登录成功, accountInfo=" + accountInfo);
                            String id_token = accountInfo.getIdToken();
                            String email = accountInfo.getEmail();
                            LKLog.d("GoogleAuth1: email=" + email);
                            if (!TextUtils.isEmpty(id_token) && !TextUtils.isEmpty(email)) {
                                mBindAccountType = 3;
                                executeBind(email, id_token, "10");
                            } else {
                                mBindResult.onBindFailed(-1, "token is null");
                            }
                        }

                        @Override
                        public void LoginFailed(String errInfo) {
                            LKLog.d("google登录失败");
                            mBindResult.onBindFailed(-1, "onSignFailed");
                        }
                    });
                }
            });
        }
    }

    /**
     * This field hides the parent's field of the same name. Code in this class, including
     * mHandler, uses this one, which turns the follow-up login's outcome into this class's bind
     * callbacks.
     */
    ILoginResult mLoginResult = new ILoginResult() {
        @Override
        public void onLoginSuccess(AccessUserInfo userInfo) {
            mBindResult.onBindSuccess(userInfo);
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMsg) {
            mBindResult.onBindFailed(errorCode, errorMsg);
        }
    };

    /**
     * Here oauth_token holds the Facebook token or the Google email, and it is sent to the server
     * as thirdName.
     */
    private void executeBind(String oauth_token, String id_token, String type) {
        selectGuest(new OnSelectListener() {
            @Override
            public void onResult(UserInfo guestInfo) {
                Bundle bundle = new Bundle();
                bundle.putString("thirdName", oauth_token);
                bundle.putString("token", id_token);
                bundle.putString("type", type);
                bundle.putString("account", guestInfo.getAccount());
                Message message = new Message();
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * A Handler made with no Looper argument binds to the creating thread's Looper. The presenter
     * must therefore be built on a thread that has one, such as the main thread, for messages from
     * the pool thread to be handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                final String gameId = AppEnvironment.getInstance().getGameId();
                String thirdName = msg.getData().getString("thirdName");
                String tk = msg.getData().getString("token");
                String type = msg.getData().getString("type");
                String account = msg.getData().getString("account");
                // The request sends the guest account both in plain text as oldPassport and
                // RSA-encrypted as key.
                final String key = RSAUtil.encryptByPublicKeyForSpilt(account.getBytes());
                LKLog.i("游客绑定三方账号地址：" + Contants.TOURIST_BIND_THIRD_URL);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("oldPassport", account);
                params.put("thirdName", thirdName);
                params.put("token", tk);
                params.put("type", type);
                params.put("gameId", gameId);
                params.put("key", key);

                HttpUtils.post(Contants.TOURIST_BIND_THIRD_URL, params, new HttpListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        String code = object.optString("result");
                        // Only a result of "1" is acted on; any other result value ends here with
                        // no call to mBindResult.
                        if(TextUtils.equals(code,"1")){//绑定成功
                            JSONObject data = object.optJSONObject("data");
                            JSONObject info = data.optJSONObject("info");
                            String passportName = info.optString("passportName");
                            String password = info.optString("password");

                            // The guest row is deleted on a pool thread, and the login below does
                            // not wait for that to finish.
                            deleteLocalGuest();

                            UserInfo result = new UserInfo();
                            // The login is given only the type and the returned passportName; no
                            // password is set on it.
                            result.setType(mBindAccountType);
                            result.setAccount(passportName);
                            LoginPresenter loginPresenter = new LoginPresenter();
                            loginPresenter.doLogin(result, mLoginResult);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (mBindResult != null) {
                            // Codes -1402 (wrong type) and -1406 (account to link does not exist)
                            // get fixed messages, and every other code passes through with the
                            // server's message.
                            switch (errorCode) {
                                case -1402:
                                    mBindResult.onBindFailed(-1402,"type类型错误");
                                    break;

                                case -1406:
                                    mBindResult.onBindFailed(-1406,"要关联的账号不存在");
                                    break;
                                default:
                                    mBindResult.onBindFailed(errorCode,errorMsg);
                                    break;
                            }

                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request, for example from
                // encryption, reports -1 with a fixed bind-failed message.
                e.printStackTrace();
                mBindResult.onBindFailed(-1, "绑定失败");
            }

        }

    };
}
