/*
 * Gives one shared instance through which the game reaches the SDK. Most calls, such as init,
 * login, logout, pay, user center, Adjust tracking, product queries and lifecycle hooks, are
 * forwarded unchanged to the PlatformState singleton. Push events, popups, achievements and custom
 * AppsFlyer, Facebook and Firebase events go to PlatformStateExtra. The activity stored by either
 * init method is the one shared state, and the three custom-event methods pass it on instead of a
 * caller context. Facebook sharing checks that the Facebook app is installed, reads the share type
 * from the JSON and hands off to Share.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldatec.abroad.spirit.SpiritBean;
import com.taldatec.sdk.pay.google.listener.ConsumeListener;
import com.taldatec.sdk.pay.google.listener.QueryProductsListener;
import com.taltevel.channel.PlatformState;
import com.taltevel.channel.PlatformStateExtra;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description:<br>
 * OKSDK实际操作接口<br>
 */
public class PluginInterface extends BaseInterface {
    /**
     * Set by onInit and TALTEVELInit. The tracking methods pass it on, so they get null if called
     * before init.
     */
    private Activity mActivity;

    /**
     * Private, so the only instance is the one held by PluginInterfaceHolder.
     */
    private PluginInterface() {
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once, under the JVM's class-initialisation locking.
     */
    public static final PluginInterface getInstance() {
        return PluginInterfaceHolder.INSTANCE;
    }

    /**
     * Same effect as TALTEVELInit: the activity is stored for the tracking methods and passed,
     * with the listener, to PlatformState.
     */
    protected void onInit(Activity activity, InitParams params, final Listener.InitListener listener) {
        mActivity = activity;
        PlatformState.getInstance().init(activity, listener);
    }

    public final void TALTEVELInit(Activity activity, InitParams params, final Listener.InitListener listener) {
        mActivity = activity;
        PlatformState.getInstance().init(activity, listener);
    }

    @Override
    public void TALTEVELLogin(Activity activity, LoginParams params, Listener.LoginListener listener) {
        PlatformState.getInstance().login(activity, params, listener);
    }

    @Override
    public void TALTEVELLogout(Activity activity, String role, final Listener.LogoutListener listener) {
        PlatformState.getInstance().logout(activity, listener);
    }

    @Override
    public void TALTEVELExit(Activity activity, final Listener.ExitListener listener) {
        PlatformState.getInstance().exit(activity, listener);
    }

    @Override
    public void TALTEVELPay(Activity activity, PayParams params, Listener.PayListener listener) {
        PlatformState.getInstance().pay(activity, params, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the base class, then Share, then PlatformState, with no filtering by
        // request code here.
        Share.onActivityResult(requestCode, resultCode, data);
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void TALTEVELUserCenter(Activity activity, String role) {
        super.TALTEVELUserCenter(activity, role);
        PlatformState.getInstance().userCenter(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        PlatformState.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        PlatformState.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        PlatformState.getInstance().onPause(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformState.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        PlatformState.getInstance().onDestroy(activity);
    }


    public void enableService(Context context, boolean autoEnableState) {
        Logger.d("Call enableService method -> context: " + context +
                ", enable: " + autoEnableState);
        // Logs the call, then forwards both arguments unchanged.
        PlatformStateExtra.getInstance().enableService(context, autoEnableState);
    }

    /**
     * @param context 上下文
     * @param key     显示关键字（比如加圈圈、取消加圈圈、显示浮标、取消显示浮标）
     */
    public void showPopUp(Activity context, String key) {
        Logger.d("Call showPopUp method -> context: " + context +
                ", key: " + key);
        PlatformStateExtra.getInstance().showPopUp(context, key);
    }

    @Override
    protected void enterGame() {
        super.enterGame();
    }

    public void setNormalClientPushEvent(Activity context,
                                         int delaySeconds,
                                         String message,
                                         int NotiTime,
                                         boolean isAsyncTask) {
        Logger.d("Call setNormalClientPushEvent method -> activity: " + context +
                ", delaySeconds: " + delaySeconds +
                ", content: " + message +
                ", eventId: " + NotiTime +
                ", alwaysShown: " + isAsyncTask);
        // The log labels NotiTime as eventId and isAsyncTask as alwaysShown. All five arguments
        // are passed on unchanged and in the same order.
        PlatformStateExtra.getInstance().setNormalClientPushEvent(context, delaySeconds,
                message, NotiTime, isAsyncTask);
    }

    /**
     * google成就 接入
     *
     * @param context 上下文
     * @param id      解锁成就id
     */
    public void googleAchievement(Activity context, String id) {
        Logger.d("Call googleAchievement method -> activity: " + context +
                ", achievementId: " + id);
        PlatformStateExtra.getInstance().googleAchievement(context, id);
    }

    public void showAchievements(Activity context) {
        Logger.d("Call showAchievements method -> activity: " + context);
        PlatformStateExtra.getInstance().showAchievements(context);
    }

    /** Apps flyer 上报自定义事件
     * @param eventName 事件名称
     * @param eventMap   以键值对形式组装的 数据集合*/
    public void appsflyerTrackEventCustom(String eventName, Map eventMap){
        Logger.d("Call appflyerTrackEventCustom method -> eventName: " + eventName +
                 ", map: " + eventMap);
        // Uses the activity stored at init rather than taking a caller context.
        PlatformStateExtra.getInstance().appflyerTrackEventCustom(mActivity, eventName, eventMap);
    }


    /** Facebook 上报自定义事件
     * @param eventName 事件名称
     * @param param 以键值对形式组装的 数据集合*/
    public void facebookTrackCustom(String eventName, Bundle param) {
        Logger.d("Call facebookTrackCustom method -> eventName: " + eventName +
                ", params: " + param);
        // Like the AppsFlyer call, this and the Firebase call go through the activity stored at
        // init.
        PlatformStateExtra.getInstance().facebookTrackEventCustom(mActivity, eventName, param);
    }


    /** Firebase 上报自定义事件
     * @param eventName 事件名称*/
    public void firebaseTrackEventCustom(String eventName, Bundle bundle) {
        Logger.d("Call firebaseTrackCustom method -> eventName: " + eventName +
                ", params: " + bundle);
        PlatformStateExtra.getInstance().firebaseTrackEventCustom(mActivity, eventName, bundle);
    }

    /**
     * 通过facebook分享图片/链接
     * @param activity 调用方法的上下文
     * @param shareData 分享的配置Json字符串数据
     * @param shareListener 分享的监听器
     */
    public void TALTEVELFacebookShare(final Activity activity, String shareData, ShareListener shareListener) {
        // If the Facebook app (package com.facebook.katana) is missing, a toast is posted to the
        // UI thread and the method returns without calling shareListener.
        Logger.d("facebookShare....");
        /*检查Facebook app*/
        if (!checkApp(activity, "com.facebook.katana")) {
            // 未安装fb应用
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Please Install Facebook app", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        // Null or empty shareData also returns without calling the listener.
        if (TextUtils.isEmpty(shareData)) return ;
        /*facebook分享链接*/
        try {
            JSONObject jsonObject = new JSONObject(shareData);
            // optString gives "" for a missing key, so only "1" shares a link, and any other value
            // or none shares a picture. Both paths receive the raw JSON text, not the parsed
            // object.
            String shareType = jsonObject.optString("shareType"); // 分享类型
            if (shareType.equals("1")) {
                Logger.i("开始分享链接----------------------");
                Share.fbShareLink(activity, shareData, shareListener);
            } else {
                /*facebook分享图片*/
                Logger.i("开始分享图片----------------------");
                Share.fbSharePicture(activity, shareData, shareListener);
            }

        } catch (Exception e) {
            // Malformed JSON ends here: the stack trace is printed and shareListener is not
            // called.
            e.printStackTrace();
        }
    }

    public void TALTEVELEnterGameSpirit(Activity activity, SpiritBean mBean) {
        PlatformState.getInstance().enterSpirit(activity, mBean);
    }

    /**
     * 检测包是否安装
     */
    public boolean checkApp(Activity context, String pn) {
        // A null or empty package name counts as not installed.
        if (pn == null || "".equals(pn)) {
            return false;
        }
        ApplicationInfo info = null;
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data
            // kept. NameNotFoundException means not found and gives false.
            info = context.getPackageManager().getApplicationInfo(pn,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            Logger.d("checkApp " + pn + " info=" + info);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    // reports an Adjust event by its token
    public void TALTEVELTrackEventAdjust(String adjustToken) {
        PlatformState.getInstance().trackEventAdjust(adjustToken);
    }

    // reports an Adjust payment event with payValue and payCurrency
    public void TALTEVELTrackEventAdjustPay(String adjustToken, double payValue, String payCurrency) {
        PlatformState.getInstance().trackEventAdjustPay(adjustToken, payValue, payCurrency);
    }

    public void TALTEVELQueryProductList(Activity activity, String productIdList, final QueryProductsListener queryListener) {
        // The product ids go on as one string, unchanged; answers arrive through queryListener.
        PlatformState.getInstance().queryProductList(activity,productIdList,queryListener);
    }

    /**
     * The signed-in account's play time from the game server, as JSON text {age, isForbiddenTime,
     * code, time}; "" when there is no answer. It waits for the reply: call it off the main thread.
     */
    public String TALTEVELRemainTime() {
        return PlatformState.getInstance().remainTime();
    }

    public void TALTEVELCheckUnFinishedOrder(Activity activity,final ConsumeListener consumeListener) {
        PlatformState.getInstance().checkUnFinishedOrder(activity,consumeListener);
    }



    /**
     * Loaded only when getInstance first reads INSTANCE.
     */
    private static final class PluginInterfaceHolder {
        private final static PluginInterface INSTANCE = new PluginInterface();
    }

}
