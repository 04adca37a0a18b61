/*
 * Logs a user in against the account login URL and reports the outcome to an ILoginResult
 * callback. doLogin maps the local account type to a server type code, runs the password and the
 * account name through RSAUtil (the latter sent as "key"), and posts them. The success listener
 * stamps the login time, queues a database save through saveData, hands an AccessUserInfo carrying
 * the returned token to the callback, then records an analytics event chosen by account type. The
 * two fields are per-call state read later by the asynchronous listener, so a second doLogin on
 * the same instance before the first reply arrives replaces what that reply will use.
 */
package com.taldatec.abroad.account.presenter;

import android.util.Base64;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.config.Contants;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taltevel.helper.utils.DeviceUtils;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter {

    /**
     * Callback captured for the asynchronous listener; each doLogin call overwrites it.
     */
    private ILoginResult mLoginResult;

    /**
     * User being logged in; the success listener sets its last login time and saves it.
     */
    private UserInfo mUserInfo;

    /**
     * 登陆
     * @param userInfo
     * @param loginResult
     */
    public void doLogin(UserInfo userInfo, ILoginResult loginResult) {
        mUserInfo = userInfo;
        mLoginResult = loginResult;

        try {
            String pwd = null;
            String key = null;
            String type = null;
            // Local type to server code: 0 -> "7" with the plain password bytes; 1 -> "2" with the
            // stored password Base64-decoded to raw bytes first; 2 -> "11" and 3 -> "10" with a
            // fixed literal in place of the user's password. Any other type leaves pwd, key and
            // type null, and the map below then holds null for them.
            switch (mUserInfo.getType()) {
                case 0:
                    pwd = RSAUtil.encryptByPublicKeyForSpilt(mUserInfo.getPassword().getBytes());//密码加密
                    key = RSAUtil.encryptByPublicKeyForSpilt(mUserInfo.getAccount().getBytes());
                    type = "7";
                    break;
                case 1:
                    pwd = RSAUtil.encryptByPublicKeyForSpilt(Base64.decode(mUserInfo.getPassword(),Base64.DEFAULT));
                    key = RSAUtil.encryptByPublicKeyForSpilt(mUserInfo.getAccount().getBytes());
                    type = "2";
                    break;
                case 2:
                    pwd =  RSAUtil.encryptByPublicKeyForSpilt("taldatec".getBytes());//密码加密
                    key = RSAUtil.encryptByPublicKeyForSpilt(mUserInfo.getAccount().getBytes());
                    type = "11";
                    break;
                case 3:
                    pwd =  RSAUtil.encryptByPublicKeyForSpilt("taldatec".getBytes());//密码加密
                    key = RSAUtil.encryptByPublicKeyForSpilt(mUserInfo.getAccount().getBytes());
                    type = "10";
                    break;
            }

            LKLog.i("登录地址：" + Contants.LKACCOUNT_LOGIN_URL);
            Map<String, String> params = new HashMap<String, String>();
            // The account name goes out as given; "key" carries the same account after RSAUtil.
            params.put("passportName",mUserInfo.getAccount());
            params.put("password",pwd);
            params.put("type",type);
            params.put("key",key);
            HttpUtils.post(Contants.LKACCOUNT_LOGIN_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    // optString yields "" for an absent field, so a reply without token or
                    // thirdInfo still completes the login with empty values rather than throwing.
                    String token = datas.optString("data");
                    String thirdUid = datas.optString("thirdInfo");
                    mUserInfo.setLastLoginTime(DeviceUtils.getNowTime());
                    // The save is only queued, so the callback below can run before the row is
                    // written.
                    saveData(mUserInfo);
                    AccessUserInfo userInfo = new AccessUserInfo(mUserInfo.getAccount(), token, thirdUid, mUserInfo.getType());
                    mLoginResult.onLoginSuccess(userInfo);//登录成功
                    // Types 0 and 1 share one event; any other type records nothing.
                    switch (userInfo.getAccountType()) {
                        case 0:
                        case 1:
                            Analyze.trackEvent("sdk_account_enter_success");
                            break;
                        case 2:
                            Analyze.trackEvent("sdk_facebook_enter_success");
                            break;
                        case 3:
                            Analyze.trackEvent("sdk_google_enter_success");
                            break;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The server's code and message are passed through unchanged.
                    mLoginResult.onLoginFailed(errorCode, errorMsg);
                    Analyze.trackEvent("sdk_enter_failed",errorMsg);
                }
            });

        } catch (Exception e) {
            // Reached when RSAUtil, Base64 decoding or a null field throws before the post; only
            // the stack trace is printed and neither callback method runs.
            e.printStackTrace();
        }
    }


    /**
     * 保存账号信息到本地
     */
    protected void saveData(final UserInfo userInfo) {
        // The DBUtil write runs on the shared executor, off the calling thread, with the caller's
        // UserInfo as captured.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DBUtil.getInstance().saveUser(userInfo);
            }
        });
    }


    /**
     * 把保存在本地的账号信息删除
     */
    public void deleteLocalAccount(final UserInfo userInfo){
        // Rows are matched by account name only; the type and other fields of userInfo are not
        // used.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                DBUtil.getInstance().deleteByPassport(userInfo.getAccount());
            }
        });
    }
}
