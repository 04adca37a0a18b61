/*
 * Asks the server to send a password-reset verification code to an account and reports the outcome
 * to an ISendAuthCodeResult callback. sendAuthCode runs the account through RSAUtil as "key", adds
 * fixed send and code types, the language and the game id, and posts them; the listener reports a
 * fixed success message or the server's failure code and message.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.config.Contants;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendAuthCodePresenter {

    /**
     * Callback kept for the asynchronous listener; each call overwrites it.
     */
    private ISendAuthCodeResult mSendAuthCodeResult;

    /**
     * @param languageType 语言类型
     * @param account
     */
    public void sendAuthCode(final String languageType, String account, ISendAuthCodeResult sendAuthCodeResult) {
        mSendAuthCodeResult = sendAuthCodeResult;
        String gameID = AppEnvironment.getInstance().getGameId();

        try {
            // Same "key" form as ResetPasswordPresenter, the account name after RSAUtil.
            String key = RSAUtil.encryptByPublicKeyForSpilt(account.getBytes());


            LKLog.i("找回密码的发送验证码请求地址：" + Contants.SEND_VERIFICATIONCODE_URL);
            Map<String, String> params = new HashMap<String, String>();
            params.put("passportName", account);
            // Fixed values; sendType "1" is also what ResetPasswordPresenter sends with the code.
            params.put("sendType", "1");
            params.put("codeType", "2");
            params.put("languageType", languageType);
            params.put("key", key);
            params.put("gameId", gameID);
            HttpUtils.post(Contants.SEND_VERIFICATIONCODE_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    // The reply's content is ignored; success always reports the same fixed text.
                    mSendAuthCodeResult.onSendAuthCodeSuccess("验证码发送成功");
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Failure is reported only when a callback was given.
                    if (mSendAuthCodeResult != null)
                        mSendAuthCodeResult.onSendAuthCodeFailed(errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            // Only printed; the caller gets no callback.
            e.printStackTrace();
        }
    }
}
