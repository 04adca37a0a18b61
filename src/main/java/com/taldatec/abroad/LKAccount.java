package com.taldatec.abroad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldatec.abroad.account.LKAccountActivity;
import com.taldatec.abroad.account.LKUserCenterActivity;
import com.taldatec.abroad.account.presenter.GooglePresenter;
import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.google.GoogleAuth;
import com.taldatec.abroad.google.GoogleGame;
import com.taldatec.abroad.google.GoogleLogoutListener;
import com.taldatec.abroad.spirit.BrowserActivity;
import com.taldatec.abroad.spirit.SpiritBean;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RSAUtil;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taldatec.abroad.widget.LeaveDialog;
import com.taldatec.http.Config;
import com.taldatec.http.HttpListener;
import com.taldatec.http.HttpUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LK账号系统
 */

public class LKAccount {


    public static LKAccountListener mAccountListener;

    /* 游客 1 */
    public static final int GUEST = 1;
    /* fb 2 */
    public static final int FACEBOOK = 2;
    /* google 3 */
    public static final int GOOGLE = 3;
    /* 游客+fb 4 */
    public static final int GUEST_FB = 4;
    /* 游客+fb+google 5 */
    public static final int GUEST_FB_GOOGLE = 5;
    /* fb+google 6*/
    public static final int FB_GOOGLE = 6;
    /* 默认 7 */
    public static final int DEFAULT = 7;
    /* lk */
    public static final int LK_ACCOUNT = 8;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountType {
    }


    private static LeaveDialog dialog;


    /**
     * LK SDK 初始化
     */
    public static void LKInit(final Activity activity, LKAccountInfo accountInfo, LKAccountListener listener) {
        mAccountListener = listener;
        LKLog.i("登录初始化数据：" + accountInfo.toString());
        AppEnvironment.getInstance().initEnvironment(accountInfo);
        FBClient.getInstance().init(activity);

        DBUtil.initDataBase(activity);
        //加载RSA公钥
        RSAUtil.loadPublicKey("" +
                "" +
                "");

        //按地区选择渠道
        Config.Channel mChannel = Config.Channel.KOREA;
        switch (accountInfo.getRegion()) {
            case korea:
                mChannel = Config.Channel.KOREA;
                break;
            case taiwan:
                mChannel = Config.Channel.CHINA;
                break;
            case sea_region:
                mChannel = Config.Channel.JAPAN;
                break;
            case north_america:
                mChannel = Config.Channel.AMERICA;
                break;
        }
        HttpUtils.init(activity.getApplication(), mChannel);
        //初始化分析
        Analyze.initialize(activity.getApplicationContext());
        //发送初始化成功
        Analyze.trackEvent("sdk_init_finish");
        //初始回调
        if (mAccountListener != null) {
            mAccountListener.onInitFinish();
        }
    }


    /**
     * LK用户登录
     */
    public static void LKLogin(Activity activity, @LoginType int type) {
        //每次登录都被调用
        Analyze.trackEvent("sdk_invoke_login");
        Intent intent = new Intent();
        intent.setClass(activity, LKAccountActivity.class);
        intent.putExtra("loginType", type);
        activity.startActivity(intent);
    }


    public static void LKBind(Activity activity, @AccountType int type) {
        if (AppEnvironment.getInstance().isLogin()) {
            LKLog.i("LKAccount.LKBind...accountType:" + type);
            if (AppEnvironment.getInstance().getAccessUserInfo().getAccountType() == 1) {
                Intent intent = new Intent();
                intent.setClass(activity, LKAccountActivity.class);
                intent.putExtra("accountType", type);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, RTools.getString(activity, "lksea_current_not_guest"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, RTools.getString(activity, "lksea_guest_not_login"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * LK用户中心
     */
    public static void LKUserCenter(Activity activity) {
        if (AppEnvironment.getInstance().isLogin()) {
            activity.startActivity(new Intent(activity, LKUserCenterActivity.class));
        } else {
            Toast.makeText(activity, RTools.getString(activity, "lksea_guest_not_login"), Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * LK用户注销
     */
    public static void LKLogout(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPrefUtil.putBoolean(activity, "autoLogin", false);
                FBClient.getInstance().release();
                new GooglePresenter().doGoogleLogout(activity, new GoogleLogoutListener() {
                    @Override
                    public void logoutSuccess() {
                        LKLog.i("google登出成功");
                    }
                });
                Toast.makeText(activity, RTools.getString(activity, "lksea_logout"), Toast.LENGTH_SHORT).show();
                AppEnvironment.getInstance().setLogin(false);
                if (mAccountListener != null) {
                    mAccountListener.onLogoutFinsih();
                }
            }
        });

    }


    /**
     * 退出游戏
     */
    public static void LKQuit(final Activity activity) {
        dialog = new LeaveDialog(activity, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                if (mAccountListener != null) {
                    mAccountListener.onQuitFinish();
                }

            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setTips(activity.getResources().getString(RTools.getString(activity, "lksea_confirm_exit")));
        dialog.show();
    }


    /**
     * google,fb登录等回调
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LKLog.d("handleActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
        if (AppEnvironment.getInstance().isUseGoogleGame()) {
            GoogleGame.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            GoogleAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理回调
     */
    public static void onResume(Activity activity) {
        FBClient.getInstance().onResume(activity);
    }

    /**
     * 处理回调
     */
    public static void onPause(Activity activity) {
        FBClient.getInstance().onPause(activity);
    }

    /**
     * 处理回调
     */
    public static void onDestroy() {
        FBClient.getInstance().release();
    }


    /**
     * 精灵服务接口
     */
    public static void enterGameSpirit(final Context context, String baseUrl, final String h5Url, SpiritBean spiritBean) {

        if (TextUtils.isEmpty(baseUrl)) {
            LKLog.i("精灵接口地址不可为空！");
            return;
        }
        LKLog.i(spiritBean.toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("passportId", spiritBean.getPassportId());
        params.put("gameId", spiritBean.getGameId());
        params.put("roleName", spiritBean.getRoleName());
        params.put("gatewayName", spiritBean.getGatewayName());
        params.put("avatarName", spiritBean.getAvatarName());

        HttpUtils.post(baseUrl, params, new HttpListener() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                LKLog.i("游客注册获取的数据：" + jsonObj.optInt("result"));
                try {
                    if (jsonObj.optInt("result") == 1) {
                        String data = jsonObj.getString("data");
                        String url = h5Url + "?token=" + data;
                        LKLog.i("精灵h5地址：" + h5Url);
                        BrowserActivity.start(context, url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LKLog.i("获取token失败");
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), "数据解析异常", Toast.LENGTH_SHORT).show());

                }
            }

            @Override
            public void onFailure(int code, String error) {
                LKLog.i("获取token失败");

                // Shown from the main looper: failures arrive on the main thread or on the network thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_SHORT).show());
            }
        });

    }


}
