/*
 * Bridges a game's channel layer to the LKAccount login SDK, GooglePay billing and Adjust
 * tracking, exposing init, login, pay, logout, exit and lifecycle hooks on one shared instance.
 * onCreate has to run first, because it loads the InitParams that initPay and pay read; init then
 * reads gameId from configuration and, on the UI thread, starts login and payment setup. The
 * caller's listeners are kept in fields and replaced on each call, and the single accountListener
 * routes every LKAccount event to whichever listener is current, also notifying PluginInterface.
 * Game id, user id and the last activity are static, so they are shared by every caller.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.common.GoogleApiAvailability;
import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.LKAccountInfo;
import com.taldatec.abroad.LKAccountListener;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.spirit.SpiritBean;
import com.taldatec.http.HttpUtils;
import com.taldatec.sdk.pay.google.GooglePay;
import com.taldatec.sdk.pay.google.PayConfig;
import com.taldatec.sdk.pay.google.PayData;
import com.taldatec.sdk.pay.google.listener.ConsumeListener;
import com.taldatec.sdk.pay.google.listener.LKConsumeListener;
import com.taldatec.sdk.pay.google.listener.LKPayInitListener;
import com.taldatec.sdk.pay.google.listener.LKPayListener;
import com.taldatec.sdk.pay.google.listener.LKQueryProductsListener;
import com.taldatec.sdk.pay.google.listener.QueryProductsListener;
import com.taltevel.helper.Listener;
import com.taltevel.helper.OKApplication;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.PropertyUtils;
import com.taltevel.helper.RSAUtils;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class PlatformState {
    /**
     * Static; set by initLogin from the activity given to init and later passed to
     * facebookTrackEventLogin after each login success.
     */
    private static Activity mActivity;
    private static final PlatformState _instance = new PlatformState();
    /**
     * Each listener field holds only the latest callback of its kind, so a second login, logout or
     * exit call redirects results to the newer listener.
     */
    private Listener.InitListener mInitListener;
    private Listener.LoginListener mLoginListener;
    private Listener.PayListener mPayListener;
    private String clientId;
    private Listener.ExitListener mExitListener;
    private InitParams initParams;
    private Listener.LogoutListener mLogoutListener;
    private String clientSecret;
    /**
     * Set in onCreate; its getInitParams supplies the pay configuration.
     */
    private OKApplication app;
    /**
     * Empty until init reads gameId from configuration; init stops when it is still empty, so
     * initLogin and initPay never run with a blank id.
     */
    private static String mGameId = "";//游戏ID
    /**
     * Both spirit URLs are chosen in initLogin from test or production keys and stay null until
     * init has run; enterSpirit passes them on.
     */
    private String spiritTokenUrl;//小精灵token接口地址
    private String spiritH5Url;//小精灵地址接口
    /**
     * Account of the last successful login, sent as passportName by remainTime; empty before any
     * login.
     */
    private static String userId = "";

    /**
     * Returns the one instance made at class load, so state set by one caller is seen by every
     * other.
     */
    public static PlatformState getInstance() {
        return _instance;
    }

    /**
     * lifecycle method
     */
    public void onCreate(Activity activity) {
        Intent intent = activity.getIntent();
        // Finishing does not return early, so initParams is loaded even for an activity that is
        // being closed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Logger.i("onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            activity.finish();
        }
        // The application object has to be an OKApplication, otherwise this cast throws
        // ClassCastException.
        app = (OKApplication) activity.getApplication();
        initParams = app.getInitParams();
    }

    /**
     * sdk initialize
     */
    public void init(final Activity activity, final Listener.InitListener listener) {
        // Stored before the UI-thread work so accountListener.onInitFinish can reach it; init
        // returns before any setup below has run.
        mInitListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGameId = PropertyUtils.getCfgByKey("gameId");
                // With an empty or missing gameId, login, payment and key loading are all skipped
                // and the listener hears neither success nor failure.
                if (TextUtils.isEmpty(mGameId)) {
                    Logger.i("gameId不能为空");
                    return;
                }
                // Init success is reported later by onInitFinish after login setup, while payment
                // setup can only report failure.
                initLogin(activity);
                initPay(activity, listener);
                RSAUtils.loadPublicKey();
            }
        });
    }

    /**
     * 登录模块初始化
     */
    private void initLogin(Activity mActivity) {
        // The parameter shadows the static field, so this.mActivity writes the static one.
        this.mActivity = mActivity;
        LKAccountInfo info = new LKAccountInfo();
        info.setRegion(LKAccountInfo.LKRegion.korea); // 设置区域 （必要参数）
        info.setGameId(mGameId); // 配置gameId （必要参数）
        // Only the exact string "true" selects test URLs; any other value, including a missing
        // key, gives production login and spirit URLs.
        if ("true".equals(PropertyUtils.getCfgByKey("debug"))) {
            //测试地址
            info.setBaseUrl(PropertyUtils.getCfgByKey("login.url.debug"));
            spiritTokenUrl = PropertyUtils.getCfgByKey("spirittoken.url.test");
            spiritH5Url = PropertyUtils.getCfgByKey("spirith5.url.test");
        } else {
            info.setBaseUrl(PropertyUtils.getCfgByKey("login.url"));
            spiritTokenUrl = PropertyUtils.getCfgByKey("spirittoken.url");
            spiritH5Url = PropertyUtils.getCfgByKey("spirith5.url");
        }
        info.setClauseUrl(PropertyUtils.getCfgByKey("clause.url")); // 设置用户协议url （非必要参数）
        info.setUseGoogleGame(true); // 使用google登录相关参数(使用True)
        info.setGoogleAppId(PropertyUtils.getCfgByKey("google.appid"));// google appid
        Logger.i(info.toString());
        // Completion arrives asynchronously through accountListener.onInitFinish, which is what
        // reports init success.
        LKAccount.LKInit(mActivity, info, accountListener); // 初始化方法
    }

    /**
     * 内购初始化
     */
    private void initPay(final Activity activity, final Listener.InitListener listener) {
        // 0 is ConnectionResult.SUCCESS; without Play services billing is never set up and nothing
        // is reported, so init depends only on login setup.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0) {
            // Pre-pay and consume URLs are the configured pay base with TALTEVELConfig paths
            // appended: base B gives B + PREAPAY and B + PAYCONSUME.
            PayConfig payConfig = new PayConfig(initParams.getChannelId(), initParams
                    .getChannelName(), initParams.getChannelVersion(), initParams.getPayUrl() +
                    TALTEVELConfig.PREAPAY, initParams.getPayUrl() + TALTEVELConfig.PAYCONSUME, mGameId);
            // When checkEmptyParams reports true, init fails through the listener and GooglePay is
            // never called.
            if (payConfig.checkEmptyParams()) {
                Logger.i("channelId,channelName,channelVersion,prepayUrl,consumeUrl均不能为空");
                listener.onInitFailed("channelId,channelName,channelVersion,prepayUrl," +
                        "consumeUrl均不能为空");
                return;
            }
            Logger.i("支付初始化参数：" + payConfig.toString());
            GooglePay.getInstance().init(activity, payConfig, new LKPayInitListener() {
                // Success is only logged; because success comes from onInitFinish, the listener
                // can receive both onInitSuccess and onInitFailed.
                @Override
                public void onSuccess(int code, String message) {
                    Logger.i("google支付初始化成功 " + code + " " + message);
                }

                @Override
                public void onFailed(int code, String message) {
                    Logger.i("google支付初始化失败 " + code + " " + message);
                    listener.onInitFailed("google支付初始化失败 " + code + " " + message);
                }
            });
        } else {
            Logger.i("不支持google服务，不执行google支付初始化操作");
        }
    }

    /**
     * 登录回调
     */
    LKAccountListener accountListener = new LKAccountListener() {

        @Override
        public void onInitFinish() { // 初始化成功回调
            // Always reports InitInfo(false, true) to the listener that init stored.
            mInitListener.onInitSuccess(new InitInfo(false, true));
        }

        @Override
        public void onLoginSuccess(AccessUserInfo userinfo) { // 登录回调
            // Kept statically so remainTime can send it later.
            userId = userinfo.getAccount();
            Logger.i("开始收集adid，userName:" + userId);
            AuthInfo info = new AuthInfo(userinfo.getAccount(), userinfo.getToken());
            int type = userinfo.getAccountType();
            // Type mapping: 0 gives "taldatec", 2 and 3 both give "google", any value outside 0 to
            // 3 gives "unknow"; for example, type 5 yields "unknow".
            switch (type) {
                case 0:
                    info.setUserType("taldatec");
                    break;
                case 1:
                    // type 1 leaves the user type unset
                    break;
                case 2:
                    info.setUserType("google");
                    break;
                case 3:
                    info.setUserType("google");
                    break;
                default:
                    info.setUserType("unknow");
                    break;
            }
            // The login listener is optional here, but PluginInterface and Facebook login tracking
            // are notified in every case.
            if (mLoginListener != null) {
                mLoginListener.onLoginSuccess(info);
            }
            PluginInterface.getInstance().notifyLoginSuccess(info);
            PlatformStateExtra.getInstance().facebookTrackEventLogin(mActivity);
        }

        @Override
        public void onLoginFailed(String reason) { // 登录失败回调
            // The reason is inserted as-is into a JSON-like string, so "timeout" becomes
            // {"reason":"timeout"}.
            mLoginListener.onloginFailed("{\"reason\":\"" + reason + "\"}");
            PluginInterface.getInstance().notifyLoginFailed(reason);
        }

        @Override
        public void onLoginCancel() { // 登录取消回调
            mLoginListener.onLoginCancel();
            PluginInterface.getInstance().notifyLoginFailed("Login cancel.");
        }

        @Override
        public void onLogoutFinsih() { // 注销成功回调
            // Logout goes to the listener passed to logout if there is one, else to the init
            // listener; PluginInterface is told either way.
            if (mLogoutListener != null) {
                mLogoutListener.onLogoutSuccess();
            } else {
                if (mInitListener != null) {
                    mInitListener.onLogoutSuccess();
                }
            }
            PluginInterface.getInstance().notifyLogout();
        }

        @Override
        public void onQuitFinish() { // 退出回调
            if (mExitListener != null) {
                mExitListener.onExitSuccess();
            }
        }

        @Override
        public void onBindSuccess(AccessUserInfo accountInfo) {
            // A bind is reported to the init listener as an account switch, with the same type
            // mapping as onLoginSuccess; userId and the login listener are left unchanged.
            if (mInitListener != null) {
                AuthInfo info = new AuthInfo(accountInfo.getAccount(), accountInfo.getToken());
                int type = accountInfo.getAccountType();
                switch (type) {
                    case 0:
                        info.setUserType("taldatec");
                        break;
                    case 1:
                        // type 1 leaves the user type unset
                        break;
                    case 2:
                        info.setUserType("google");
                        break;
                    case 3:
                        info.setUserType("google");
                        break;
                    default:
                        info.setUserType("unknow");
                        break;
                }
                mInitListener.onSwitchAccountSuccess(info);
            }
        }

        @Override
        public void onBindFailed(int errorCode, String msg) {
            if (mInitListener != null) {
                mInitListener.onSwitchAccountFailed(msg);
            }
        }
    };

    public void login(final Activity activity, final LoginParams loginParams, Listener.LoginListener listener) {
        // Stored now and again on the UI thread; the LKLogin result reaches it through
        // accountListener.
        mLoginListener = listener;
        Logger.d("loginParams=" + loginParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plugins hear about the attempt before LKLogin starts.
                PluginInterface.getInstance().notifyLoginBefore(loginParams);
                mLoginListener = listener;
                LKAccount.LKLogin(activity, 7); // 登录
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both FBClient and LKAccount, without filtering on requestCode.
        FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
        LKAccount.handleActivityResult(requestCode, resultCode, data);
    }

    public void pay(final Activity activity, final PayParams payParams, final Listener.PayListener listener) {
        // Stored, but purchase results go to the listener captured by the callback below, not
        // through this field.
        mPayListener = listener;
        Logger.d("Pay params=" + payParams.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //通知计费点触发
                PluginInterface.getInstance().notifyPayBefore(payParams);
                PayData payData = new PayData();
                payData.setProductId(payParams.getProductId());
                // User, server and role ids come from the static User fields, so they have to be
                // set before pay is called.
                payData.setUserName(User.channelUserId);
                payData.setServerId(User.serverId);
                payData.setGameId(mGameId);
                payData.setRoleId(User.roleId);
                payData.setProductName(payParams.getProductName());
                payData.setCustomInfo(payParams.getAttach());
                payData.setProductDesc(payParams.getProductDesc());
                // initParams, loaded in onCreate, decides through getShowProgress how the purchase
                // call is made.
                GooglePay.getInstance().purchase(activity, payData, initParams.getShowProgress(), new LKPayListener() {
                    @Override
                    public void onSuccess(int i, String s) {
                        // PayInfo gets an empty third value, and the Facebook purchase event is
                        // sent only on success.
                        PayInfo info = new PayInfo(payParams.getAmount(),
                                payParams.getProductId(), "");
                        listener.onPaySuccess(info);
                        PlatformStateExtra.getInstance().facebookTrackEventPay(
                                activity,payParams.getAmount(),payParams.getProductId());
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        // Code and message are joined with a space, so 3 and "busy" give "3 busy".
                        listener.onPayFailed(i + " " + s);
                    }

                    @Override
                    public void onCancel(int i, String s) {
                        // The SDK's code and message are dropped; the text is always "pay cancel".
                        listener.onPayCancel("pay cancel");
                    }
                });
            }
        });
    }

    public void bindFB(final Activity activity) {
        LKAccount.LKBind(activity, 2); // 进入用户绑定(FB)
    }

    public void userCenter(final Activity activity) {
        LKAccount.LKUserCenter(activity);
    }

    public void logout(final Activity activity, Listener.LogoutListener logoutListener) {
        Logger.d("Execute logout method !");
        // Set before LKLogout so onLogoutFinsih finds it; it stays set for later logouts.
        mLogoutListener = logoutListener;
        LKAccount.LKLogout(activity); // 注销用户
    }

    public void exit(final Activity activity, Listener.ExitListener exitListener) {
        Logger.d("Execute exit method !");
        // Set before LKQuit so onQuitFinish can report to it.
        mExitListener = exitListener;
        LKAccount.LKQuit(activity); // 退出游戏
    }

    public void onResume(Activity activity) {
        LKAccount.onResume(activity);
    }

    public void onPause(Activity activity) {
        LKAccount.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        // LKAccount.onDestroy takes no activity; the activity only serves to log on the UI thread.
        LKAccount.onDestroy();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("onDestory....");
            }
        });
    }

    public void onNewIntent(Intent intent) {
    }


    /**
     * Captures the window's root view through the drawing cache, saves it as a PNG in app-private
     * storage and returns its file URI string, or null when the file cannot be created.
     */
    public String screenshot(Activity activity) {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        // The cache has to be enabled and built before getDrawingCache returns a bitmap; it is
        // disabled again after saving.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Bitmap bitmap = rootView.getDrawingCache(true);
        // The millisecond timestamp keeps file names distinct between calls.
        String fileName = "screenshot" + System.currentTimeMillis() + ".png";
        String path = null;
        try {
            File file = new File(activity.getFilesDir(), fileName);
            file.createNewFile();
            // path is set before writing, so an IOException after this point still returns the URI
            // of that file.
            path = file.toURI().toString();
            OutputStream outStream = new FileOutputStream(file);
            // 100 is the quality, which PNG, being lossless, ignores.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        rootView.setDrawingCacheEnabled(false);
        return path;
    }

    public void enterSpirit(Activity activity, SpiritBean spiritBean) {
        // Overwrites the game id and passport id on the caller's bean before it is passed on.
        spiritBean.setGameId(mGameId);
        spiritBean.setPassportId(User.channelUserId);
        LKAccount.enterGameSpirit(activity, spiritTokenUrl, spiritH5Url, spiritBean);
    }

    public void queryProductList(final Activity activity, final String jsonStr, final QueryProductsListener listener) {
        // Runs the query on the UI thread and forwards GooglePay's result strings unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePay.getInstance().querySkuDetailsAsync(jsonStr, new LKQueryProductsListener() {
                    @Override
                    public void onQuerySuccess(String s) {
                        listener.onQuerySuccess(s);
                    }

                    @Override
                    public void onQueryFailed(String s) {
                        listener.onQueryFailed(s);
                    }
                });

            }
        });
    }

    public void checkUnFinishedOrder(final Activity activity, final ConsumeListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the failure path keeps the SDK's code and message; success drops them.
                GooglePay.getInstance().refreshPurchasesAsync(activity, new LKConsumeListener() {
                    @Override
                    public void onSuccess(int i, String s) {
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        listener.onFailed(i, s);
                    }
                });

            }
        });
    }

    /**
     * Asks the game server for the signed-in account's play time and waits for the answer (so not
     * on the main thread): its JSON text, or "" when there is none.
     */
    public String remainTime() {
        Map<String, String> params = new HashMap<String, String>();
        // Before any login userId is empty, so the request then sends an empty passportName.
        params.put("passportName", userId);
        try {
            return HttpUtils.postAndWait(TALTEVELConfig.REMAINTIME, params);
        } catch (IOException e) {
            // Network failure is logged and returned as "", the same value as having no data.
            Logger.i("remainTime: " + e);
            return "";
        }
    }

    public void trackEventAdjust(String eventToken) {
        // The token is passed unchanged and the event carries no revenue.
        AdjustEvent adjustEventRegister = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEventRegister);
    }

    public void trackEventAdjustPay(String eventToken, double amount, String orderId) {
        Logger.i("amount=" + amount + ", orderId=" + orderId);
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // Revenue is always recorded in USD, whatever currency the amount came from.
        adjustEvent.setRevenue(amount, "USD");
        adjustEvent.setOrderId(orderId);//唯一的交易标识符
        Adjust.trackEvent(adjustEvent);
    }
}
