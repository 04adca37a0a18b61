/*
 * Routes game-side achievement and tracking calls to Google Play Games, Facebook App Events and
 * Firebase Analytics through one shared instance from getInstance. The Facebook logger and the
 * Firebase Analytics handle are created lazily by the first call that needs them, using that
 * call's Activity as context, and later calls reuse them. Each achievement call builds a fresh
 * achievements client from the last signed-in Google account, so a Google sign-in must have
 * happened first for these calls to reach a player. Unlocking is posted to the UI thread, while
 * showing the achievements screen runs on the caller's thread.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltevel.helper.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PlatformStateExtra {
    /**
     * Created by the first firebaseTrackPay call and kept for the rest of the instance's life.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by all three Facebook tracking methods; whichever of them runs first supplies the
     * context it is built from.
     */
    private AppEventsLogger appEventsLogger = null;
    /**
     * Passed with the achievements screen Intent so that the screen's result can be told apart
     * when it returns to the Activity.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * Built eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final PlatformStateExtra _instance = new PlatformStateExtra();
    public static PlatformStateExtra getInstance() {
        return _instance;
    }
    public void showPopUp(final Activity activity, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void setNormalClientPushEvent(final Activity activity, final int delaySeconds, final String content, final int eventId, final boolean alwaysShown) {

        Logger.d(("activity=" + activity + ", delaySeconds=" + delaySeconds + ", content=" + content + ", eventId=" + eventId + ", alwaysShown=" + alwaysShown));
    }

    public void enableService(final Context context, final boolean isEntered) {

    }

    public void destroyPopUp() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void destroyAllPopUps() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void googleAchievement(final Activity activity, final String achievementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception from building the client or unlocking is printed and dropped here,
                // so the caller never sees a failure.
                try {
                    Logger.i("googleAchievement achievementId:" + achievementId);
                    // Null or empty IDs return before the Games API is touched.
                    if (TextUtils.isEmpty(achievementId))
                        return;
                    AchievementsClient mAchievementsClient = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
                    // No listener is attached, so whether the unlock succeeded is never observed.
                    mAchievementsClient.unlock(achievementId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showAchievements(final Activity activity) {
        // Unlike googleAchievement, this has no try/catch and does not switch threads, so any
        // exception thrown while building the client reaches the caller.
        AchievementsClient mAchievementsClient = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });

    }

    //Appsfly登录事件
    public void appflyerTrackEventLogin(Activity context, String loginType) {

    }

    //AppsflyerTrackEventPay
    public void appflyerTrackEventPay(Activity context, String price, String currencyId, String contentId) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void appflyerTrackEventCustom(final Activity context, final String action, final Map<String, Object> data) {

    }

    //FaceBook登录
    public void facebookTrackEventLogin(final Activity context) {
        // Lazy creation; the Activity from the first call becomes the logger's context.
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }

    //FaceBook支付
    public void facebookTrackEventPay(final Activity context, final String purchaseAmount, final String currencyId) {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        Bundle facebookPurchaseParams = new Bundle();
        facebookPurchaseParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        facebookPurchaseParams.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, purchaseAmount);
        facebookPurchaseParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, currencyId);
        // purchaseAmount is sent both as a string parameter and parsed as the logged value. For
        // example, "4.99" logs 4.99, but a null or non-numeric string makes Double.valueOf throw
        // before anything is logged.
        appEventsLogger.logEvent(
                AppEventsConstants.EVENT_NAME_PURCHASED,
                Double.valueOf(purchaseAmount).doubleValue(),
                facebookPurchaseParams);
    }

    public void facebookTrackEventCustom(final Activity context, final String eventName, Bundle eventParams) {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(context);
        }
        appEventsLogger.logEvent(eventName, eventParams);
    }

    //FireBase登录
    public void firebaseTrackLogin(final Activity context) {

    }

    //FireBase支付
    public void firebaseTrackPay(Activity context, String purchaseAmount, String currencyName) {
        // Lazy creation; FirebaseAnalytics.getInstance is given the Activity from the first call.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.PRICE, purchaseAmount);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, currencyName);
        // The currency code is the same for every call, and the caller's currencyName is sent as
        // ITEM_ID instead.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "KRW");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle);
    }

    public void firebaseTrackEventCustom(final Activity context, final String eventName, Bundle eventParams) {


    }
}
