/*
 * Connects a Cocos2d-x JavaScript game to a native account and payment plugin reached through
 * PluginInterface. The game calls these static methods, and most of them post their work to the
 * activity's UI thread. Plugin callbacks report back through jsCall, which queues a call to a
 * cc.<name>('<value>') function on the GL thread. initPlatform must run first because nearly every
 * method uses the stored activity. initSDK must run before login, recharge, the lifecycle forwards
 * and remainTime, which all use the plugin instance it stores. login stores the AuthInfo that
 * doSubmitUserInfo later reads for account ids.
 */
package com.game.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taldatec.sdk.pay.google.listener.ConsumeListener;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
    private static final String TAG = "JNI_GameSdk";
    /**
     * Set by initPlatform and null until then. A method that posts to a thread through it throws
     * NullPointerException on the caller's thread if called earlier, because the post happens
     * outside any try block.
     */
    private static Cocos2dxActivity _gameActivity = null;
    public static Intent intent = null;
    /**
     * Holds the one scheduled play-time checker made by remainTime. The checker's own task sets it
     * back to null when it decides to stop.
     */
    public static ScheduledExecutorService service = null;
    /**
     * Age from the latest play-time answer, sent to the game as ageBack. It starts at 18 until the
     * first answer is read.
     */
    private static int cage = 18;
    private static int notchHeight = 0;
    /**
     * Plugin singleton stored by initSDK on the UI thread. Posted tasks that use it earlier fail
     * inside their try block and are only logged. The lifecycle forwards at the end have no try
     * block, so they throw to their caller instead.
     */
    private static PluginInterface mPluginInterface = null;
    /**
     * Account from the last successful login. doSubmitUserInfo reads its ids, so a role event sent
     * before login fails with a NullPointerException that is only logged.
     */
    private static AuthInfo mAuthInfo = null;
    private static Toast toast = null;

    public static void initPlatform(Cocos2dxActivity activity) {
        _gameActivity = activity;
    }

    public static Cocos2dxActivity getGameActivity() {
        return _gameActivity;
    }

    /**
     * evalString is queued with runOnGLThread so that it runs on the thread that owns the
     * JavaScript context. The value always travels as one quoted string argument, so callbacks
     * that return several fields join them with | (see login).
     */
    public static void jsCall(final String func, final String value) {
        Log.v(TAG, "sdk jsCall");
        _gameActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // keep the value inside the quoted JS string literal
                    String escaped = value == null ? "null" : value.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // Only the function name is logged. Values such as login's result string
                    // include a token.
                    Log.d(Platform.TAG, "cc." + func + "(...)");
                    // For func loginBack and value it's, the evaluated text is
                    // cc.loginBack('it\'s'). A null value becomes the quoted text 'null', not
                    // JavaScript null.
                    Cocos2dxJavascriptJavaBridge.evalString("cc." + func + "('" + escaped + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static String getStartupData() {
        Log.v(TAG, "sdk getStartupData" + PlatformConfig.app_data);
        return PlatformConfig.app_data;
    }

    /**
     * Finishes the activity and then ends the process with status 0. Nothing after System.exit
     * runs.
     */
    public static void destroyGame() {
        _gameActivity.finish();
        System.exit(0);
    }

    public static void initSDK() {
        Log.v(TAG, "sdk init");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener passed here also carries logout and account-switch callbacks.
                    // Those forward to the game as loginOutBack and onSwitchAccountback,
                    // independent of loginOut.
                    Platform.mPluginInterface = PluginInterface.getInstance();
                    Platform.mPluginInterface.TALTEVELInit(Platform._gameActivity, new InitParams(), new Listener.InitListener() {
                        @Override
                        public void onInitSuccess() {
                            Log.i("LK_Platform", "onInitSuccess");
                            Platform.jsCall("initBack", "success");
                        }

                        @Override
                        public void onInitSuccess(InitInfo info) {
                            Log.i("LK_Platform", "onInitSuccess:" + info);
                            Platform.jsCall("initBack", "success");
                        }

                        @Override
                        public void onInitFailed(String msg) {
                            Log.i("onInitFailed:", msg);
                        }

                        @Override
                        public void onLogoutSuccess() {
                            Log.i("LK_Platform", "TALTEVELInit.onLogoutSuccess");
                            Platform.jsCall("loginOutBack", "success");
                        }

                        @Override
                        public void onSwitchAccountSuccess(AuthInfo info) {
                            Log.i("LK_Platform", "onSwitchAccountSuccess:" + info.toString());
                            Platform.jsCall("onSwitchAccountback", "success");
                        }

                        @Override
                        public void onSwitchAccountFailed(String msg) {
                            Log.i("LK_Platform", "onSwitchAccountFailed:" + msg);
                        }
                    });
                    // The init event is tracked right after TALTEVELInit returns rather than
                    // inside a callback, so it does not depend on which init callback fires.
                    Platform.mPluginInterface.TALTEVELTrackEventAdjust("ADJUST_EVENT_INIT");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Removes every colon, for example AA:BB:CC becomes AABBCC. replaceAll takes a regular
     * expression, and a colon has no special meaning in one. A null value throws
     * NullPointerException.
     */
    public static String strformat(String value) {
        return value.replaceAll(":", "");
    }

    public static void login() {
        Log.v(TAG, "sdk login2");
        Log.i(TAG, "sdk login");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("LK_Platform", "login-----:");
                    // Uses the COMMON login type. Failure and cancel are only logged, so the game
                    // hears nothing in those two cases.
                    Platform.mPluginInterface.TALTEVELLogin(Platform._gameActivity, new LoginParams(LoginParams.LoginType.COMMON), new Listener.LoginListener() {
                        @Override
                        public void onloginFailed(String msg) {
                            Log.i("LK_Platform", "onloginFailed:" + msg);
                        }

                        @Override
                        public void onLoginSuccess(AuthInfo info) {
                            Log.i("LK_Platform", "onLoginSuccess:" + info.toString());
                            Platform.mAuthInfo = info;
                            String mac = Platform.getNewMac();
                            // Joins six fields with |: success, the channel user id, the token,
                            // the channel user id again, the MAC in lower case without colons, and
                            // the literal 2. For example, id 42, token t and MAC AA:BB:CC:DD:EE:FF
                            // give success|42|t|42|aabbccddeeff|2.
                            String loginData = "success|" + info.getChannelUserId() + "|" + info.getToken() + "|" + info.getChannelUserId() + "|" + Platform.strformat(mac).toLowerCase() + "|2";
                            Log.i("LK_Platform", "loginBack:" + info.getChannelUserId());
                            Platform.jsCall("loginBack", loginData);
                            Platform.mPluginInterface.TALTEVELTrackEventAdjust("ADJUST_EVENT_LOGIN");
                        }

                        @Override
                        public void onLoginCancel() {
                            Log.i("LK_Platform", "onLoginCancel:");
                        }
                    });
                    // Starts in the same UI-thread step as the login request, not after
                    // onLoginSuccess. A leftover order reaches the game as the same rechargeBack
                    // success or failed that recharge sends.
                    Platform.mPluginInterface.TALTEVELCheckUnFinishedOrder(Platform._gameActivity, new ConsumeListener() {
                        @Override
                        public void onSuccess() {
                            Platform.jsCall("rechargeBack", "success");
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.i("LK_Platform", "onPayFailed:" + msg);
                            Platform.jsCall("rechargeBack", "failed");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void loginOut() {
        Log.v(TAG, "sdk loginOut");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes an empty string as the second argument. Only success has a callback,
                    // so the game is told nothing when logout does not succeed.
                    Platform.mPluginInterface.TALTEVELLogout(Platform._gameActivity, "", new Listener.LogoutListener() {
                        @Override
                        public void onLogoutSuccess() {
                            Log.i("LK_Platform", "onLogoutSuccess:");
                            Platform.jsCall("loginOutBack", "success");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    public boolean joinQQGroup2(String key) {
        Intent joinIntent = new Intent();
        joinIntent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        Log.i("joinQQGroup:", key);
        return true;
    }

    /**
     * Of the eleven arguments, only money, orderId, productName, productId and diamond go into
     * PayParams. The others appear only in the log line.
     */
    public static void recharge(final String roleId, final String amount, final String orderId, final String productKey, final String productTitle, final String productName, final String customInfo, final String productId, final String diamond, final String money, final int successFrom) {
        Log.v(TAG, "sdk recharge：" + roleId + " / " + amount + " / " + orderId + " / " + productKey + " / " + productTitle + " / " + productName + " / " + customInfo + " / " + productId + " / " + customInfo + " / " + successFrom + " / " + diamond + " / " + money);
        Log.i(TAG, "recharge");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PayParams mPayParams = new PayParams(money, orderId, productName, productId, productName, diamond);
                    // The start event is tracked before TALTEVELPay, so it is counted even when
                    // the pay call throws.
                    Platform.mPluginInterface.TALTEVELTrackEventAdjust("ADJUST_EVENT_PAY_START");
                    Platform.mPluginInterface.TALTEVELPay(Platform._gameActivity, mPayParams, new Listener.PayListener() {
                        @Override
                        public void onPaySuccess(PayInfo data) {
                            Log.i("LK_Platform", "onPaySuccess:" + data.toString());
                            Platform.jsCall("rechargeBack", "success");
                            // money must be numeric text such as 6.99 for Double.parseDouble.
                            // rechargeBack success has already been sent to the game before this
                            // line runs.
                            PluginInterface.getInstance().TALTEVELTrackEventAdjustPay("ADJUST_EVENT_PAY_SUCCESS", Double.parseDouble(money), data.getOrderId());
                        }

                        @Override
                        public void onPayFailed(String msg) {
                            Log.i("LK_Platform", "onPayFailed:" + msg);
                            Platform.jsCall("rechargeBack", "failed");
                            Platform.mPluginInterface.TALTEVELTrackEventAdjust("ADJUST_EVENT_PAY_FAILED");
                        }

                        // Neither cancel overload sends anything to the game, unlike onPayFailed.
                        @Override
                        public void onPayCancel() {
                            Log.i("LK_Platform", "onPayCancel:");
                        }

                        @Override
                        public void onPayCancel(String msg) {
                            Log.i("LK_Platform", "onPayCancel:" + msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Dispatches on action. createSuccess reports role creation, and loginSuccess reports entering
     * the game. levelUp and any other value do nothing. Both active branches need mAuthInfo from
     * an earlier login.
     */
    public static void doSubmitUserInfo(final String action, final String serverId, final String serverName, final String gameRoleName, final String gameRoleID, final String vipLevel, final String gameRoleLevel, final String getway, final int roleCreateTime) {
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:action:[" + action + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:serverId:[" + serverId + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:serverName:[" + serverName + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:gameRoleName:[" + gameRoleName + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:gameRoleID:[" + gameRoleID + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:vipLevel:[" + vipLevel + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:gameRoleLevel:[" + gameRoleLevel + "]");
        Log.v("SDK Helper", "SDK Helper doSubmitUserInfo:roleCreateTime:[" + roleCreateTime + "]");
        Log.i("SDK Helper", "getway:" + getway + "/");
        Log.v(TAG, "sdk doSubmitUserInfo");
        Log.i(TAG, "doSubmitUserInfo");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action.equals("createSuccess")) {
                        Log.i(Platform.TAG, "createSuccess");
                        // Fills CreateRoleParams from the user id, the channel user id, getway,
                        // the server name, the role id and name, the creation time and an empty
                        // last field. serverId, vipLevel and gameRoleLevel are not passed.
                        CreateRoleParams mCreateRoleParams = new CreateRoleParams(Platform.mAuthInfo.getUserId(), Platform.mAuthInfo.getChannelUserId(), getway, serverName, gameRoleID, gameRoleName, roleCreateTime, "");
                        Platform.mPluginInterface.TALTEVELCreateRole(mCreateRoleParams);
                    } else if (action.equals("loginSuccess")) {
                        Log.i(Platform.TAG, "loginSuccess");
                        // gameRoleLevel and vipLevel must be integer text. A value such as 3.5
                        // throws NumberFormatException, which is logged, and nothing is sent. The
                        // channel user id fills both id positions.
                        EnterGameParams mEnterGameParams = new EnterGameParams(Platform.mAuthInfo.getChannelUserId(), Platform.mAuthInfo.getChannelUserId(), getway, serverName, gameRoleID, gameRoleName, Integer.parseInt(gameRoleLevel), roleCreateTime, Integer.parseInt(vipLevel));
                        Platform.mPluginInterface.TALTEVELEnterGame(mEnterGameParams);
                    } else if (!action.equals("levelUp")) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * The tracked event name is the token argument. Only token reaches the plugin.
     */
    public static void doSubmitAdjustInfo(String czmoney, final String token) {
        Log.v(TAG, "sdk exitGame");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Platform.mPluginInterface.TALTEVELTrackEventAdjust(token);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    public static void exitGame() {
        Log.v(TAG, "sdk exitGame");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // On success the activity is finished and the process ends. On cancel the game
                    // is not notified.
                    Platform.mPluginInterface.TALTEVELExit(Platform._gameActivity, new Listener.ExitListener() {
                        @Override
                        public void onExitSuccess() {
                            Log.i("LK_Platform", "onExitSuccess:");
                            Platform._gameActivity.finish();
                            System.exit(0);
                            Platform.jsCall("exitGameBack", "success");
                        }

                        @Override
                        public void onExitCancel() {
                            Log.i("LK_Platform", "onExitCancel:");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Platform.TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Shuts down any running timer before making a new one, so only one runs at a time. The task
     * runs at once and then every minute, each time reading the game server's play-time answer for
     * the signed-in account (TALTEVELRemainTime); no answer leaves the timer running.
     */
    public static void remainTime() {
        ScheduledExecutorService scheduledExecutorService = service;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        service = null;
        service = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0, then a period of one minute. The catch inside run matters, because
        // scheduleAtFixedRate suppresses all later runs of a task whose run throws.
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jSONObject_PlayTime = new JSONObject(mPluginInterface.TALTEVELRemainTime());
                    // An age of 18 or more stops the checker. Under 18, it stops when
                    // isForbiddenTime is not "0" or when code is -12000 or -12001. Code 1 or any
                    // other code keeps it running.
                    if (jSONObject_PlayTime.getInt("age") < 18) {
                        if (TextUtils.equals("0", jSONObject_PlayTime.getString("isForbiddenTime"))) {
                            if (jSONObject_PlayTime.getInt("code") == 1) {
                                // If the time key is missing, this throws and skips the ageBack
                                // call for this run.
                                jSONObject_PlayTime.getInt("time");
                            } else if (jSONObject_PlayTime.getInt("code") == -12000) {
                                // The checker stops itself here, but this last run still reads the
                                // age and sends ageBack below.
                                ScheduledExecutorService scheduledExecutorService2 = Platform.service;
                                if (scheduledExecutorService2 != null) {
                                    scheduledExecutorService2.shutdownNow();
                                }
                                Platform.service = null;
                                Log.i("remainTime", "未成年游戏进行到禁用时段，强制玩家下线");
                            } else if (jSONObject_PlayTime.getInt("code") == -12001) {
                                ScheduledExecutorService scheduledExecutorService3 = Platform.service;
                                if (scheduledExecutorService3 != null) {
                                    scheduledExecutorService3.shutdownNow();
                                }
                                Platform.service = null;
                                Log.i("remainTime", "未成年时间耗尽，强制玩家下线");
                            }
                        } else {
                            ScheduledExecutorService scheduledExecutorService4 = Platform.service;
                            if (scheduledExecutorService4 != null) {
                                scheduledExecutorService4.shutdownNow();
                            }
                            Platform.service = null;
                            Log.i("remainTime", "未成年禁用时间段");
                        }
                    } else {
                        ScheduledExecutorService scheduledExecutorService5 = Platform.service;
                        if (scheduledExecutorService5 != null) {
                            scheduledExecutorService5.shutdownNow();
                        }
                        Platform.service = null;
                        Log.i("remainTime", "成人正常游戏");
                    }
                    // Reached by every branch that did not throw, so each such run sends ageBack
                    // with the age as decimal text. For example, age 16 becomes "16".
                    Platform.cage = jSONObject_PlayTime.getInt("age");
                    Platform.jsCall("ageBack", String.valueOf(Platform.cage));
                } catch (Exception e) {
                    // Parse or plugin errors are only printed, and cage keeps its previous value.
                    e.printStackTrace();
                }
            }
        }, 0L, 1L, TimeUnit.MINUTES);
    }

    /**
     * Runs on the caller's thread, unlike setClipText. It returns the first clip item coerced to
     * text, or an empty string when there is no clip or the clip has no items.
     */
    public static String getClipText() {
        ClipData cd = ((ClipboardManager) _gameActivity.getSystemService("clipboard")).getPrimaryClip();
        if (cd != null && cd.getItemCount() > 0) {
            CharSequence text = cd.getItemAt(0).coerceToText(_gameActivity);
            return text.toString();
        }
        return "";
    }

    public static void setClipText(final String text) {
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) Platform._gameActivity.getSystemService("clipboard");
                    // Labels the clip text and holds the given string. An error while setting it
                    // is only printed.
                    ClipData mClipData = ClipData.newPlainText("text", text);
                    clipboardManager.setPrimaryClip(mClipData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks only at the interface named wlan0, matched in any case, and writes its hardware
     * address as upper-case hex pairs separated by colons. Formatter adds 256 to negative bytes,
     * so bytes -1 and 11 give FF:0B. Returns 00000000 when wlan0 is absent, has no address, or the
     * enumeration throws.
     */
    private static String getNewMac() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "00000000";
                    }
                    StringBuilder mac = new StringBuilder();
                    int length = macBytes.length;
                    for (int i = 0; i < length; i++) {
                        byte b = macBytes[i];
                        mac.append(String.format("%02X:", Byte.valueOf(b)));
                    }
                    // Drops the trailing colon left by the loop. The length check makes a
                    // zero-byte address return an empty string.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
            return "00000000";
        } catch (Exception e) {
            e.printStackTrace();
            return "00000000";
        }
    }

    public static String getAndroidId() {
        // Reads Settings.Secure android_id on the caller's thread. Settings.Secure.getString
        // returns null when the setting is absent.
        String androidId = Settings.Secure.getString(_gameActivity.getContentResolver(), "android_id");
        return androidId;
    }

    public static String getModel() {
        Log.i("getModel", Build.MODEL);
        return Build.MODEL;
    }

    public static String getVersion() {
        Log.i("getVersion", Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE;
    }

    /**
     * onPause, onResume, onDestroy and onActivityResult forward directly to the plugin with no try
     * block. Calling any of them before initSDK throws NullPointerException to the caller.
     */
    public static void onPause() {
        mPluginInterface.onPause(_gameActivity);
    }

    public static void onResume() {
        mPluginInterface.onResume(_gameActivity);
    }

    public static void onDestroy() {
        mPluginInterface.onDestroy(_gameActivity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPluginInterface.onActivityResult(requestCode, resultCode, data);
    }
}
