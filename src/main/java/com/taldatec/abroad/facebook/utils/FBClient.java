/*
 * Wraps Facebook SDK setup and passes login, sharing, friend lookup and app invites to the
 * FBSignIn, FBShare and FBGetFriends singletons. init must run first. It starts the SDK, creates
 * the static callbackManager that the other classes register their callbacks on, and records the
 * Activity and the current access token. signIn, both share methods and findFriends throw a
 * RuntimeException until init has run. The host Activity must forward onActivityResult here so
 * login, share and invite results reach their callbacks, and must call onResume/onPause for app
 * event logging.
 */
package com.taldatec.abroad.facebook.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.taldatec.abroad.facebook.listener.FBFriendListener;
import com.taldatec.abroad.facebook.listener.FBInviteFriendListener;
import com.taldatec.abroad.facebook.listener.FBShareListener;
import com.taldatec.abroad.facebook.listener.FBSignListener;

public class FBClient {
    /**
     * Created eagerly when the class loads, so getInstance hands every caller this same object and
     * its shared state.
     */
    private static FBClient _instance = new FBClient();

    private FBClient() {}

    public static FBClient getInstance() {
        if (_instance == null) {
            _instance = new FBClient();
        }
        return _instance;
    }

    /**
     * 注册 Facebook 的回调回来的 AccessToken
     */
    private AccessTokenTracker accessTokenTracker;
    /**
     * 用户的AccessToken
     */
    public static AccessToken accessToken;
    /**
     * FaceBook 回调处理类
     */
    public static CallbackManager callbackManager;
    /**
     * 当前的Activity
     */
    private static Activity active;
    /**
     * 是否已经初始化过了
     */
    private boolean isInit;

    /**
     * 初始化 facebook SDK
     * @param act 当前activity
     */
    public void init(Activity act) {
        // Stored statically and reused by signInWithMeInfo, findFriends and inviteFriend, so those
        // act on the Activity given to init, not on any later one.
        active = act;
        // Must run before any other SDK call below, since the tracker, callback manager and token
        // lookup rely on an initialized SDK.
        FacebookSdk.sdkInitialize(act.getApplicationContext());
        // The change handler is empty, so later token changes are not copied into accessToken.
        // That field is refreshed only by init, by login success and by FBGetFriends.getFriends.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };
        // Guards against starting the tracker a second time.
        if (!accessTokenTracker.isTracking()) {
            accessTokenTracker.startTracking();
        }

        // Each init replaces the shared manager. Callbacks registered on an earlier manager no
        // longer receive forwarded results.
        callbackManager = CallbackManager.Factory.create();

        // Null when no user is logged in yet.
        accessToken = AccessToken.getCurrentAccessToken();
        // Set only here and never cleared, not even by release.
        isInit = true;
    }

    /**
     * 使用FaceBook 进行登陆
     *
     * @param activity    当前activity
     * @param siginLisent 登陆监听
     */
    public void signIn(Activity activity, FBSignListener siginLisent) {
        // Precondition shared by the public actions: init must have run on this instance first.
        if (!isInit) {
            throw new RuntimeException("facebook has not init");
        }
        // Login starts from the Activity passed by the caller.
        FBSignIn.getInstance().SignIn(activity, false, siginLisent);
    }

    /**
     * 使用Facebook 进行登陆并且获取用户Name
     *
     * @param siginLisent 登陆监听
     */
    public void signInWithMeInfo(FBSignListener siginLisent) {
        if (!isInit) {
            throw new RuntimeException("facebook has not init");
        }
        // Passing true makes FBSignIn fetch the user's name after login and report it as a third
        // value.
        FBSignIn.getInstance().SignIn(active, true, siginLisent);
    }

    /**
     * 分享到Facebook
     *
     * @param contentUrl     分享链接网址
     * @param imageUrl       分享图片网址
     * @param contentTitle   分享标题
     * @param contentDeatail 分享内容详情
     * @param shareListener  分享监听事件
     */
    public void share(Activity activity, String contentUrl, String imageUrl, String contentTitle, String contentDeatail, FBShareListener shareListener) {
        if (!isInit) {
            throw new RuntimeException("facebook has not init");
        }
        FBShare.getInstance().share(activity, contentUrl, imageUrl, contentTitle, contentDeatail, shareListener);
    }

    /**
     * 分享图片到Facebook
     *
     * @param bitmap        分享的 Bitmap
     * @param shareListener 分享监听事件
     */
    public void share(Activity activity, Bitmap bitmap, FBShareListener shareListener) {
        if (!isInit) {
            throw new RuntimeException("facebook has not init");
        }
        FBShare.getInstance().share(activity, bitmap, shareListener);
    }

    /**
     * 获取 Facebook 朋友
     *
     * @param fbFriendListener 获取朋友事件监听
     */
    public void findFriends(FBFriendListener fbFriendListener) {
        if (!isInit) {
            throw new RuntimeException("facebook has not init");
        }
        FBGetFriends.getInstance().getFriends(active, fbFriendListener);
    }

    /**
     * 释放操作
     */
    public void release() {
        // Null only if init never ran.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        FBSignIn.getInstance().release();
        FBGetFriends.getInstance().release();
    }

    /**
     * Pairs with onPause so the SDK can log app activation and deactivation events.
     */
    public void onResume(Activity activity) {
        AppEventsLogger.activateApp(activity);
    }

    public void onPause(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
        // Logs 'app deactivate' App Event.
    }

    /**
     * Every result is handed to the one shared manager, which routes it to whichever login, share
     * or invite callback matches. Before init the manager is null and results are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发送facebook邀请朋友
     */

    public void inviteFriend(String appLinkUrl, String previewImageUrl, final FBInviteFriendListener fbInviteListener) {
        // The shared manager is used so onActivityResult delivers the invite callbacks.
        CallbackManager attCallBackManager = callbackManager != null ? callbackManager : CallbackManager.Factory.create();
        // When the dialog cannot be shown, nothing happens and the listener is never called.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl) //设置下载链接
                    .setPreviewImageUrl(previewImageUrl) //设置图片链接
                    .build();
            // Opens on the Activity stored by init, not a caller-supplied one.
            AppInviteDialog appInviteDialog = new AppInviteDialog(active);
            appInviteDialog.registerCallback(attCallBackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    if (fbInviteListener != null) {
                        fbInviteListener.onInviteSuccess();
                    }
                }

                // Cancelling is reported through the same onInviteFailed as an error.
                @Override
                public void onCancel() {
                    if (fbInviteListener != null) {
                        fbInviteListener.onInviteFailed();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (fbInviteListener != null) {
                        fbInviteListener.onInviteFailed();
                    }
                }
            });
            appInviteDialog.show(content);
        }
    }
}
