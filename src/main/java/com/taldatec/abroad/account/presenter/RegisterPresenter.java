/*
 * Registers guest, email and third-party accounts through one registration URL and turns the reply
 * into a logged-in user. Each doRegister method stores the callback, runs the game id through
 * RSAUtil as "key" and posts; a successful reply with result 1 or -1407 goes to registerSuccess,
 * while any other result produces no callback. registerSuccess rebuilds a UserInfo from the
 * reply's data.info and data.type, then either completes the login itself from a returned token or
 * starts a fresh LoginPresenter.doLogin. It extends LoginPresenter for its saveData.
 */
package com.taldatec.abroad.account.presenter;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.config.Contants;
import com.taldatec.abroad.db.UserInfo;
import com.taltevel.helper.utils.DeviceUtils;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter extends LoginPresenter{

    /**
     * Plain email password from doRegisterEmail; registerSuccess puts it in place of the reply's
     * password for type "7" replies.
     */
    private String mPassword;

    /**
     * Separate from the parent's private field of the same name; the inherited doLogin never reads
     * this one.
     */
    private ILoginResult mLoginResult;


    /**
     * 游客注册
     * @param gameID
     * @param loginResult
     */
    public void doRegisterGuest(String gameID,final String id,final ILoginResult loginResult){
        mLoginResult = loginResult;
        try {
            // Here "key" is the game id after RSAUtil, where login uses the account name.
            String gameKey = RSAUtil.encryptByPublicKeyForSpilt(gameID.getBytes());


            LKLog.i("游客注册地址：" + Contants.REGISIT_USER_URL);
            Map<String, String> params = new HashMap<String, String>();
            // A guest request carries a fixed placeholder name and empty token, password and code;
            // server type "2" is mapped back to local type 1 by the else branch in
            // registerSuccess.
            params.put("passportName","123456aaa");
            params.put("token","");
            params.put("password","");
            params.put("type","2");
            params.put("gameId",gameID);
            params.put("id",id);
            params.put("key",gameKey);
            params.put("verificationCode","");
            HttpUtils.post(Contants.REGISIT_USER_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    int result = datas.optInt("result");
                    LKLog.i("游客注册获取的数据：" + result);
                    // Only 1 and -1407 proceed; any other result in a successful reply is logged
                    // above and then dropped with no callback.
                    switch (result){
                        case -1407:
                            // -1407 is handled the same way by all three registration kinds:
                            // registerSuccess logs in instead of using a token.
                            LKLog.i("Facebook登录时，该用户已经被注册");
                            registerSuccess(result, datas);
                            break;
                        case 1:
                            registerSuccess(result, datas);
                            break;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // The analytics event records a fixed message rather than errorMsg.
                    if(mLoginResult != null){
                        Analyze.trackEvent("sdk_register_failed","网络请求错误，请稍后重试！");
                        mLoginResult.onLoginFailed(errorCode,errorMsg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 邮箱注册
     * @param account
     * @param password
     */
    public void doRegisterEmail(String account,String password,final String id,final ILoginResult loginResult){
        mLoginResult = loginResult;
        mPassword = password;

        // Unlike the guest path, the game id comes from AppEnvironment instead of a parameter.
        String gameID = AppEnvironment.getInstance().getGameId();

        try {
            String LKID = RSAUtil.encryptByPublicKeyForSpilt(gameID.getBytes());


            String newPass = RSAUtil.encryptByPublicKeyForSpilt(password.getBytes());

            LKLog.i("注册地址：" + Contants.REGISIT_USER_URL);
            Map<String, String> params = new HashMap<String, String>();
            params.put("passportName",account);
            params.put("token","");
            params.put("password",newPass);
            // "7" comes back as local type 0 with bindEmail 1 when the reply's type echoes it.
            params.put("type","7");
            params.put("gameId",gameID);
            params.put("id",id);
            params.put("key",LKID);
            params.put("verificationCode","");
            HttpUtils.post(Contants.REGISIT_USER_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    int result = datas.optInt("result");
                    switch (result){
                        case -1407:
                            LKLog.i("Facebook登录时，该用户已经被注册");
                            registerSuccess(result, datas);
                            break;
                        case 1:
                            registerSuccess(result, datas);
                            break;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if(mLoginResult != null){
                        Analyze.trackEvent("sdk_register_failed","网络请求错误，请稍后重试！");
                        mLoginResult.onLoginFailed(errorCode,errorMsg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 第三方注册
     * @param account
     * @param token
     * @param type
     */
    public void doRegisterThird(String account, String token, final String type, final String id, final ILoginResult loginResult){
        mLoginResult = loginResult;
        String gameID = AppEnvironment.getInstance().getGameId();
        try {
            String gameKey = RSAUtil.encryptByPublicKeyForSpilt(gameID.getBytes());
            // Third-party registrations use the same fixed literal password that LoginPresenter
            // sends for local types 2 and 3.
            String newPass = RSAUtil.encryptByPublicKeyForSpilt("taldatec".getBytes());

            LKLog.i("key:" + gameKey + ", pwd=" + newPass);

            LKLog.i("第三方注册地址：" + Contants.REGISIT_USER_URL);
            Map<String, String> params = new HashMap<String, String>();
            params.put("passportName",account);
            params.put("token",token);
            params.put("password",newPass);
            // The caller's code is sent as is; registerSuccess later reads the type from the
            // reply, not from this value.
            params.put("type",type);
            params.put("gameId",gameID);
            params.put("id",id);
            params.put("key",gameKey);
            params.put("verificationCode","");
            HttpUtils.post(Contants.REGISIT_USER_URL, params, new HttpListener() {
                @Override
                public void onSuccess(JSONObject datas) {
                    int result = datas.optInt("result");
                    switch (result){
                        case -1407:
                            LKLog.i("Facebook登录时，该用户已经被注册");
                            registerSuccess(result, datas);
                            break;
                        case 1:
                            registerSuccess(result, datas);
                            break;
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if(mLoginResult != null){
                        Analyze.trackEvent("sdk_register_failed","网络请求错误，请稍后重试！");
                        mLoginResult.onLoginFailed(errorCode,errorMsg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerSuccess(int result,JSONObject datas){
        try {
            // getJSONObject throws when data or info is missing, which the catch below turns into
            // a printed trace with no callback.
            JSONObject jsonData = datas.getJSONObject("data");
            JSONObject jsonUserData = jsonData.getJSONObject("info");
            String account = jsonUserData.optString("passportName");
            String password = jsonUserData.optString("password");
            String thirdUid = jsonUserData.optString("thirdUid");
            String token = jsonData.optString("token");
            String type = jsonData.optString("type");
            UserInfo userInfo = new UserInfo();
            userInfo.setAccount(account);
            userInfo.setPassword(password);
            // Reply type to local type: "11" -> 2 and "10" -> 3 with bindEmail 0; "7" -> 0 with
            // bindEmail 1 and the password replaced by mPassword; anything else, e.g. "2" for
            // guests, -> 1 with bindEmail 0.
            if(type.equals("11")) {

                userInfo.setType(2);
                userInfo.setBindEmail(0);
                Analyze.trackEvent("sdk_facebook_register_success");
            }else if(type.equals("10")){
                userInfo.setType(3);
                userInfo.setBindEmail(0);
                Analyze.trackEvent("sdk_google_register_success");
            }else if(type.equals("7")){
                userInfo.setPassword(mPassword);
                userInfo.setType(0);
                userInfo.setBindEmail(1);
                Analyze.trackEvent("sdk_account_register_success");
            }else{
                userInfo.setType(1);
                userInfo.setBindEmail(0);
                Analyze.trackEvent("sdk_account_register_success");
            }
            // A token in the reply means the server already logged the user in; an empty token
            // falls back to a normal login.
            if(result == 1){
                if(token.equals("")){//注册接口返回的token为空时去登录，返回了token则不需要再次去登录
                    // A new LoginPresenter keeps the login's state apart from this instance;
                    // doLogin picks its password handling from the type set above, so the type
                    // must be set before this call.
                    new LoginPresenter().doLogin(userInfo,mLoginResult);
                }else{
                    // Same finishing steps as LoginPresenter's success listener: stamp time, queue
                    // save, report, then record the event by type.
                    userInfo.setLastLoginTime(DeviceUtils.getNowTime());
                    saveData(userInfo);
                    AccessUserInfo accessUserInfo = new AccessUserInfo(account, token, thirdUid, userInfo.getType());
                    mLoginResult.onLoginSuccess(accessUserInfo);//登录成功
                    switch (accessUserInfo.getAccountType()) {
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
            }else if(result == -1407){//该用户已经注册，客户端应该去登录账号
                // For a local type 1 account, doLogin Base64-decodes the password taken from the
                // reply before sending it.
                new LoginPresenter().doLogin(userInfo,mLoginResult);
            }

        } catch (JSONException e) {
            // Only printed; the caller receives neither success nor failure.
            e.printStackTrace();
        }
    }
}
