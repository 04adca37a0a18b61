/*
 * Resets an account's password with a verification code and records the result locally.
 * resetPassword runs the new password and the account through RSAUtil, posts them with the code
 * and game id, and keeps the plain account and password in fields for the listener. On success it
 * builds an email-type UserInfo with the new password and current time, hands it to saveData,
 * which merges it into any stored row for that account on a background thread, and then reports
 * success; failures -200 and -1202 get fixed messages and other codes pass through.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.config.AppEnvironment;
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

public class ResetPasswordPresenter {

    private IResetPasswordResult mResetPasswordResult;

    /**
     * Plain values captured for the success listener; each resetPassword call overwrites them.
     */
    private String mPassword;
    private String mAccount;

    /**
     * @param account
     * @param resetResult
     */
    public void resetPassword(final String account, final String password, String authCode, IResetPasswordResult resetResult) {
        mAccount = account;
        mPassword = password;
        mResetPasswordResult = resetResult;

        String gameID = AppEnvironment.getInstance().getGameId();

        try {
            // "key" is the account name after RSAUtil, as in login.
            String newPass = RSAUtil.encryptByPublicKeyForSpilt(password.getBytes());
            String key = RSAUtil.encryptByPublicKeyForSpilt(account.getBytes());

            LKLog.i("重置密码地址：" + Contants.RESET_PASSWORD_URL);
            Map<String, String> params = new HashMap<String, String>();
            params.put("passportName", account);
            // sendType "1" matches the value SendAuthCodePresenter sends when requesting the code.
            params.put("sendType", "1");
            params.put("newPassword", newPass);
            params.put("verificationCode", authCode);
            params.put("key", key);
            params.put("gameId", gameID);
            HttpUtils.post(Contants.RESET_PASSWORD_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    // The record is always an email account (type 0, bindEmail 1) with the plain
                    // new password, whatever type was stored before.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAccount(mAccount);
                    userInfo.setPassword(mPassword);
                    userInfo.setType(0);
                    userInfo.setBindEmail(1);

                    userInfo.setLastLoginTime(DeviceUtils.getNowTime());
                    saveData(userInfo);

                    mResetPasswordResult.onResetPasswordSuccess();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The null check is made only here; the success path calls the callback
                    // directly.
                    if(mResetPasswordResult != null){
                        switch (errorCode){
                            // -200 and -1202 get fixed texts; any other code keeps the server's
                            // message.
                            case -200:
                                mResetPasswordResult.onResetPasswordFaield(-200, "执行重置密码出错");
                                break;
                            case -1202:
                                mResetPasswordResult.onResetPasswordFaield(-1202, "发送的类别错误");
                                break;
                            default:
                                mResetPasswordResult.onResetPasswordFaield(errorCode, errorMsg);
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存账号信息到本地
     */
    protected void saveData(final UserInfo userInfo) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An existing row keeps its remaining fields and gets password, bindEmail, type
                // and login time overwritten, so a stored type 1 row becomes type 0; with no row
                // the new record is saved whole.
                UserInfo info = DBUtil.getInstance().queryByPassport(userInfo.getAccount());
                if (info != null) {
                    info.setPassword(userInfo.getPassword());
                    info.setBindEmail(userInfo.getBindEmail());
                    info.setType(userInfo.getType());
                    info.setLastLoginTime(userInfo.getLastLoginTime());
                    DBUtil.getInstance().saveUser(info);
                } else {
                    DBUtil.getInstance().saveUser(userInfo);
                }
            }
        });
    }
}
