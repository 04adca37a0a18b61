/*
 * Sends an account name and a verification code to the code-check endpoint and reports the outcome
 * through an IVerifyAuthCodeResult callback. The request carries the account name twice, once in
 * plain form and once RSA-encrypted as the key parameter, along with the game id from
 * AppEnvironment. The HTTP listener passes success or failure to the callback stored in the field.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.config.Contants;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyAuthCodePresenter {

    /**
     * Holds the callback from the most recent call; each call overwrites it, so a response that
     * arrives late goes to whichever callback was passed last.
     */
    private IVerifyAuthCodeResult mVerifyAuthCodeResult;


    public void verifyAuthCode(String an, final String verificationCode, IVerifyAuthCodeResult vacResule) {
        mVerifyAuthCodeResult = vacResule;
        String gameId = AppEnvironment.getInstance().getGameId();
        try {
            // If encryption throws, the catch below only prints the trace, so no request is sent
            // and the callback is never called.
            String key = RSAUtil.encryptByPublicKeyForSpilt(an.getBytes());
            LKLog.i("校验验证码地址：" + Contants.CHECK_VERIFICATION_URL);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("passportName", an);
            params.put("sendType", "1");
            params.put("codeType", "2");
            params.put("verificationCode", verificationCode);
            params.put("key", key);
            params.put("gameId", gameId);

            HttpUtils.post(Contants.CHECK_VERIFICATION_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (mVerifyAuthCodeResult != null) {
                        mVerifyAuthCodeResult.onVerifyAuthCodeSuccess();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if (mVerifyAuthCodeResult != null){
                        // For -107 a fixed local message replaces the server's text; every other
                        // code passes the server message through unchanged.
                        if (errorCode == -107){
                            mVerifyAuthCodeResult.onVerifyAuthCodeFailed(errorCode,"没有发送过该类型验证码或已经使用过");
                        } else {
                            mVerifyAuthCodeResult.onVerifyAuthCodeFailed(errorCode,msg);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
