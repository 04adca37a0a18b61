/*
 * Sends named SDK milestone events to whichever attribution library is present at runtime,
 * preferring Adjust over AppsFlyer. initialize must run first: it keeps the application context
 * and loads the analyze.cfg asset into a Properties table that maps each event-name constant to an
 * Adjust event token. trackEvent checks for each library by class name. On the Adjust path it
 * looks up the token, skips events that have none, and attaches the reason as callback id for the
 * four failure events.
 */
package com.taldatec.abroad.analyze;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.taldatec.abroad.utils.LKLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * desc: 统计
 */
public class Analyze {

// 以下静态标记对应 analyze.cfg 里的key
    public static final String initFinish = "sdk_init_finish";
    public static final String invokeAccount = "sdk_invoke_account";
    public static final String invokeFacebook = "sdk_invoke_facebook";
    public static final String invokeLogin = "sdk_invoke_login";
    public static final String invokeGoogle = "sdk_invoke_google";
    public static final String googleAuthFailed = "sdk_google_auth_failed";
    public static final String facebookAuthSuccess = "sdk_facebook_auth_success";
    public static final String accountEnterSuccess = "sdk_account_enter_success";
    public static final String facebookRegisterSuccess = "sdk_facebook_register_success";
    public static final String googleEnterSuccess = "sdk_google_enter_success";
    public static final String autoLogin = "sdk_auto_login";
    public static final String facebookAuthFailed = "sdk_facebook_auth_failed";
    public static final String accountRegisterSuccess = "sdk_account_register_success";
    public static final String facebookEnterSuccess = "sdk_facebook_enter_success";
    public static final String googleAuthSuccess = "sdk_google_auth_success";
    public static final String googleRegisterSuccess = "sdk_google_register_success";
    public static final String registerFailed = "sdk_register_failed";
    public static final String clickAccount = "sdk_click_account";
    public static final String clickFacebook = "sdk_click_facebook";
    public static final String clickGoogle = "sdk_click_google";
    public static final String enterFailed = "sdk_enter_failed";
    public static final String clickGuest = "sdk_click_guest";


    /**
     * Holds the application context rather than the caller's, so the static field does not keep an
     * Activity alive.
     */
    private static Context mContext;
    /**
     * Null until initialize runs; getValueByKey reads it without a check, so trackEvent on the
     * Adjust path requires initialize to have been called.
     */
    private static Properties properties;

    /**
     * Source-retention marker only: it is dropped at compile time and performs no check at
     * runtime, so any string is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventPoint {
    }



    public static void initialize(Context context) {
        mContext = context.getApplicationContext();
        try {
            // If the asset is missing, properties is left empty and every later Adjust lookup
            // finds no token.
            InputStream is = context.getAssets().open("analyze.cfg");
            properties = new Properties();
            properties.load(is);
            is.close();
        } catch (IOException e) {
            properties = new Properties();
            e.printStackTrace();
        }
    }

    public static void trackEvent(@EventPoint String eventName) {
        // The empty reason is harmless here because only the four failure events use it.
        trackEvent(eventName,"");
    }

    public static void trackEvent(@EventPoint String eventName, String reason) {
        // 优先使用 Adjust 统计
        if (isExistOfClass("com.adjust.sdk.Adjust")) {
            trackEventAdjust(eventName,reason);
        } else if (isExistOfClass("com.appsflyer.AppsFlyerLib")) {
            trackEventAppsFlyer(eventName,reason);
        } else {
            LKLog.w("Not found proper stat SDK.");
        }
    }

    private static void trackEventAdjust(@EventPoint String eventName, String reason) {

        // For example, registerFailed looks up the key sdk_register_failed; a missing key yields
        // null and an empty value yields "", and either one ends the method without sending.
        String eventToken = getValueByKey(eventName);
        LKLog.i("eventToken=" + eventToken);
        if (TextUtils.isEmpty(eventToken)) {
            LKLog.w("If you needn't " + eventName + " event point, please ignore. otherwise configure eventToken on assets/analyze.cfg file.");
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        int res = -1;
        // Maps the four failure events to 0 to 3 and leaves every other event at -1; the number
        // only decides whether the reason is attached.
        switch (eventName){
            case Analyze.facebookAuthFailed:
                res = 0;
                break;
            case Analyze.googleAuthFailed:
                res = 1;
                break;
            case Analyze.registerFailed:
                res = 2;
                break;
            case Analyze.enterFailed:
                res = 3;
                break;
        }

        switch (res){
            case 0:
            case 1:
            case 2:
            case 3:
                // For registerFailed with reason "timeout", res is 2, so the event is sent with
                // callback id "timeout"; initFinish keeps res at -1 and is sent with no callback
                // id.
                adjustEvent.setCallbackId(reason);
                Adjust.trackEvent(adjustEvent);
                break;
            default:
                Adjust.trackEvent(adjustEvent);
                break;
        }

    }

    private static void trackEventAppsFlyer(@EventPoint String eventName, String reason) {
        LKLog.i("eventName="+eventName);
        int res = -1;
        switch (eventName){
            case Analyze.facebookAuthFailed:
                res = 0;
                break;
            case Analyze.googleAuthFailed:
                res = 1;
                break;
            case Analyze.registerFailed:
                res = 2;
                break;
            case Analyze.enterFailed:
                res = 3;
                break;
        }

        switch (res){
            case 0:
            case 1:
            case 2:
            case 3:
                Map<String, Object> eventValueArray = new HashMap<String, Object>();
                eventValueArray.put("reason", reason);
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only if the class loads; a ClassNotFoundException is logged and becomes false,
     * while any other error from loading propagates.
     */
    private static boolean isExistOfClass(String classFullName) {
        Class<?> statClass = null;
        try {
            statClass = Class.forName(classFullName);
        } catch (ClassNotFoundException e) {
            LKLog.w("ClassNotFoundException: Not find " + classFullName + " class.");
        }
        return (statClass != null);
    }

    private static String getValueByKey(String eventName) {
        return properties.getProperty(eventName);
    }

}
