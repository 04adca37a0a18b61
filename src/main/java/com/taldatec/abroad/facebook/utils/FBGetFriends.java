/*
 * Fetches the ids of the current user's Facebook friends and reports them to an FBFriendListener.
 * getFriends first makes sure a token with public_profile exists. If it does, the friends request
 * runs at once; otherwise it logs in through LoginManager and runs the request after login
 * succeeds. That login callback sits on FBClient.callbackManager, so it depends on
 * FBClient.onActivityResult being forwarded. The listener field is overwritten on each call, so an
 * earlier pending call reports to the newest listener.
 */
package com.taldatec.abroad.facebook.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taldatec.abroad.facebook.listener.FBFriendListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBGetFriends {
    private String TAG = "LK_Platform";
    private static FBGetFriends _instance = new FBGetFriends();
    protected FBFriendListener listener;
    protected LoginManager loginManager;

    private FBGetFriends() {}

    public static FBGetFriends getInstance() {
        if (_instance == null) {
            _instance = new FBGetFriends();
        }
        return _instance;
    }

    public void getFriends(Activity active, FBFriendListener listener) {
        this.listener = listener;
        // Refreshes the shared static token from the SDK before checking it.
        FBClient.accessToken = AccessToken.getCurrentAccessToken();
        // Logs in when there is no token, or when the token lacks public_profile.
        if (FBClient.accessToken == null || !FBClient.accessToken.getPermissions().contains("public_profile")) {
            loginManager = LoginManager.getInstance();
            loginManager.setDefaultAudience(DefaultAudience.FRIENDS);
            loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // Relies on FBClient.init having created the shared callback manager.
            loginManager.registerCallback(FBClient.callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    FBClient.accessToken = loginResult.getAccessToken();
                    FBLog.i("facebook login success");
                    pickFriends();
                }

                @Override
                public void onError(FacebookException error) {
                    // Error and cancel both end as onFindFailed, with no friend list.
                    FBGetFriends.this.listener.onFindFailed();
                }

                @Override
                public void onCancel() {
                    FBGetFriends.this.listener.onFindFailed();
                }
            });
            FBLog.i("logInWithReadPermissions  accessToken = " + FBClient.accessToken);
            loginManager.logInWithReadPermissions(active, Arrays.asList(new String[]{"public_profile"}));
        } else {
            FBLog.i("accessToken.getPermissions() = " + FBClient.accessToken.getPermissions());
            pickFriends();
        }
    }

    private void pickFriends() {
        // Reads the SDK's current token at call time rather than FBClient.accessToken.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/friends",
                null);
        // The set holds one field, so the request sends fields=id.
        Set<String> fieldsSet = new HashSet<>();
        fieldsSet.addAll(Arrays.asList("id"));
        Bundle parameters = request.getParameters();
        parameters.putString("fields", TextUtils.join(",", fieldsSet));
        request.setParameters(parameters);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                FBLog.i("pickFriends completed error = " + error);
                if (error == null){
                    String[] idArray = null;
                    // Friend objects come under the response's "data" key.
                    JSONArray friends = response.getJSONObject().optJSONArray("data");
                    if (friends != null) {
                        // The array is sized to the friend count. i is incremented before
                        // getString runs, so a friend without an id leaves a null slot. Example:
                        // with three friends where the second lacks an id, the result is [a, null,
                        // c].
                        idArray = new String[friends.length()];
                        int i = 0;
                        JSONObject result = null;
                        for (int j = 0; j < friends.length(); j++) {
                            result = (JSONObject) friends.opt(j);
                            try {
                                idArray[i++] = result.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    FBLog.i("pick friends success friends = " + idArray.toString());
                    listener.onFindFriends(idArray);
                }else {
                    // Any Graph error is reported only as onFindFailed; the error itself is only
                    // logged.
                    listener.onFindFailed();
                }
            }
        });
        GraphRequestBatch requestBatch = new GraphRequestBatch(request);
        GraphRequest.executeBatchAsync(requestBatch);
    }

    /**
     * loginManager is set only when getFriends had to log in, so otherwise this does nothing.
     */
    public void release() {
        if (loginManager != null) {
            loginManager.logOut();
        }
    }
}
