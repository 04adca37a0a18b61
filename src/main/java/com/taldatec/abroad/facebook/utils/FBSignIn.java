/*
 * Logs in to Facebook with the public_profile read permission and reports the user id and token to
 * an FBSignListener, optionally with the display name. SignIn sets up the SDK's shared
 * LoginManager, registers a callback on FBClient.callbackManager and starts login. On success the
 * token is stored in FBClient.accessToken. onSignSuccess then either reports at once or first
 * fetches the name with a Graph "me" request. Error, cancel and a failed name request all end in
 * onSignFailed.
 */
package com.taldatec.abroad.facebook.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taldatec.abroad.facebook.listener.FBSignListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class FBSignIn {
    private static FBSignIn _instance = new FBSignIn();
    private LoginManager loginManager;

    private FBSignIn() {}

    public static FBSignIn getInstance() {
        if (_instance == null) {
            _instance = new FBSignIn();
        }
        return _instance;
    }

    /**
     * Each call reconfigures the shared LoginManager and registers a fresh callback that holds
     * this call's listener and flag.
     */
    public void SignIn(Activity activity, final boolean isGetMeInfo, final FBSignListener listener) {
        // 1.  创建实例
        loginManager = LoginManager.getInstance();
        //  2.  设置用户为好友
        loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        // Tries the installed Facebook app first, falling back to web login.
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        //3.  注册回调
        loginManager.registerCallback(FBClient.callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                FBClient.accessToken = loginResult.getAccessToken();
                FBLog.i("facebook login success");
                // The token stored just above is what onSignSuccess reads the user id and token
                // string from.
                onSignSuccess(isGetMeInfo, listener);
            }

            @Override
            public void onError(FacebookException error) {
                FBLog.i("onError:" + error.toString());
                listener.onSignFailed();
            }

            @Override
            public void onCancel() {
                listener.onSignFailed();
            }
        });
        //  4.  sign in 设置需要的公开信息
        FBLog.i("logInWithReadPermissions  accessToken = " + FBClient.accessToken);
        loginManager.logInWithReadPermissions(activity, Arrays.asList(new String[]{"public_profile"}));
    }

    /**
     * 登陆成功
     *
     * @param isGetMeInfo 是否获取用户名
     */
    private void onSignSuccess(boolean isGetMeInfo, FBSignListener listener) {
        // False skips the Graph request and reports through the two-argument onSignSuccess,
        // without a name.
        if (isGetMeInfo) {
            FBLog.i("onSignSuccess start pick me");
            // Turns on automatic app event logging, but only on the name-fetching path.
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    FBClient.accessToken,
                    "me",
                    null);
            // One field in the set gives fields=name on the "me" request.
            Set<String> fieldsSet = new HashSet<>();
            fieldsSet.addAll(Arrays.asList("name"));
            Bundle parameters = request.getParameters();
            parameters.putString("fields", TextUtils.join(",", fieldsSet));
            request.setParameters(parameters);
            request.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    FBLog.i("picke me onCompleted  error = " + error);
                    if (error == null) {
                        JSONObject result = response.getJSONObject();
                        // optString yields an empty string when the response has no name.
                        String nickName = result.optString("name");
                        FBLog.i("picke me success name " + nickName);
                        // Id and token come from the token saved at login, not from this response.
                        listener.onSignSuccess(FBClient.accessToken.getUserId(), FBClient.accessToken.getToken(), nickName);
                    } else {
                        listener.onSignFailed();
                    }
                }
            });
            GraphRequestBatch requestBatch = new GraphRequestBatch(request);
            GraphRequest.executeBatchAsync(requestBatch);
        } else {
            listener.onSignSuccess(FBClient.accessToken.getUserId(), FBClient.accessToken.getToken());
        }
    }

    /**
     * Fetches LoginManager directly, so logout works even if SignIn never ran. It ends the SDK
     * login session shared by the other helpers too.
     */
    public void release() {
        loginManager = LoginManager.getInstance();
        loginManager.logOut();
    }
}
