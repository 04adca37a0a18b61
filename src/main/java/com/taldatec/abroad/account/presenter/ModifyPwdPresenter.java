/*
 * Changes an account's password on the server and, on success, stores the new password in the
 * local record. doModifyPassWord runs the old password, new password and account through RSAUtil,
 * posts them with the game id from AppEnvironment, and keeps the user, plain new password and
 * callback in fields for the asynchronous listener. On success the listener writes the new
 * password into the kept UserInfo, queues a database save and reports the updated user; on failure
 * codes -1402, -200 and 0 get fixed messages while other codes pass the server's message through.
 */
package com.taldatec.abroad.account.presenter;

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
import java.util.Map;

import org.json.JSONObject;

public class ModifyPwdPresenter {

    private IModifyPwdResult mIModifyPwdResult;

    private UserInfo mUserInfo;

    /**
     * Plain new password, kept because the server only receives the RSAUtil form and the local
     * record needs the plain one.
     */
    private String mNewPassword;

    /**
     * 执行修改密码
     *
     * @param userInfo
     * @param oldPwd
     * @param newPwd
     * @param modifyPwdResult
     */
    public void doModifyPassWord(UserInfo userInfo, String oldPwd, String newPwd, IModifyPwdResult modifyPwdResult) {
        mUserInfo = userInfo;
        mNewPassword = newPwd;
        mIModifyPwdResult = modifyPwdResult;

        // Read before the try block, so a failure getting it is not caught below.
        String gameID = AppEnvironment.getInstance().getGameId();

        try {
            String oldPass = RSAUtil.encryptByPublicKeyForSpilt(oldPwd.getBytes());//密码加密
            String newPass = RSAUtil.encryptByPublicKeyForSpilt(newPwd.getBytes());
            String key = RSAUtil.encryptByPublicKeyForSpilt(userInfo.getAccount().getBytes());


            LKLog.i("修改密码地址：" + Contants.UPDATE_PASSWORD_URL);
            Map<String, String> params = new HashMap<String, String>();
            params.put("passportName", userInfo.getAccount());
            params.put("oldPassword", oldPass);
            params.put("newPassword", newPass);
            params.put("gameId", gameID);
            params.put("key", key);
            HttpUtils.post(Contants.UPDATE_PASSWORD_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    // The local copy stores the password in plain form, the form LoginPresenter
                    // reads for type 0 accounts.
                    mUserInfo.setPassword(mNewPassword);
                    saveData(mUserInfo);
                    mIModifyPwdResult.onModifySuccess(mUserInfo);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Known codes replace the server text with fixed messages, e.g. -1402 is
                    // always reported as an incorrect old password whatever errorMsg says.
                    switch (errorCode) {
                        case -1402:
                            mIModifyPwdResult.onModifyFailed(-1402, "老密码不正确");
                            break;
                        case -200:
                            mIModifyPwdResult.onModifyFailed(-200, "执行修改密码出错");
                            break;
                        case 0:
                            mIModifyPwdResult.onModifyFailed(0, "账号不存在");
                            break;
                        default:
                            mIModifyPwdResult.onModifyFailed(errorCode, errorMsg);
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Only logged; neither callback method runs, so the caller gets no result.
            LKLog.i(e.toString());
        }
    }

    /**
     * 保存账号信息到本地
     */
    private void saveData(final UserInfo userInfo) {
        // Same queued save as LoginPresenter.saveData, kept private to this class.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            public void run() {
                DBUtil.getInstance().saveUser(userInfo);
            }
        });
    }
}
