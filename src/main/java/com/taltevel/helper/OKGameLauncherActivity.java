/*
 * Decides where a launch goes and then hands off to the game's main activity. A launch whose flags
 * are exactly NEW_TASK|SINGLE_TOP and which carries extras is redirected at once. Any other launch
 * may show a SplashView, then picks the CMCC route or the game-class route. Each route stores the
 * target class name and a fresh intent in the two fields. On API 23 and above it then runs the
 * runtime-permission check, and startActivity() opens the target only once nothing is missing. If
 * any permission is denied, the app settings page opens instead and the activity finishes.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏启动的加载界面
 */

public class OKGameLauncherActivity extends Activity {

    /**
     * Intent that startActivity() sends. switch2View or switchCMCCView builds it new, so the
     * launching intent's extras are not carried over; only switch2View's copied deep link goes
     * along.
     */
    private Intent localIntent;
    /**
     * Fully qualified class of the activity to open, read from a string resource; startActivity()
     * sets it as the target inside this package.
     */
    private String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        next();
    }

    /**
     * 读取游戏主页类名，携带深度链接数据后进入权限检测
     */
    private void switch2View() {
        // The resource name comes from the bytes in Define.gameClassName. getIdentifier yields 0
        // when no such string exists, and getString(0) then throws.
        activityName = getString(getResources().getIdentifier(new String(Define.gameClassName), "string", getPackageName()));
        localIntent = getIntent();

        String deeplinkData = localIntent.getDataString();
        // Only a data URI with this prefix is kept, put under both "uc_data" and "data" on the new
        // intent; any other URI is dropped.
        if (null != deeplinkData && deeplinkData.startsWith("aligames://gamecenter/startapp")) {
            Logger.d("test", "data=" + deeplinkData);
            localIntent = new Intent();
            localIntent.putExtra("uc_data", deeplinkData);
            localIntent.putExtra("data", deeplinkData);
        } else {
            localIntent = new Intent();
        }

        Logger.i("开始检测手机版本");
        // Runtime permissions exist from API 23; below that the game activity opens at once.
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.i("开始申请权限");
            this.checkAndRequestPermission();
        } else {
            startActivity();
        }
    }


    private void switchCMCCView() {
        activityName = getString(getResources().getIdentifier(new String(Define.cmccEnterName), "string", getPackageName()));
        localIntent = new Intent();
        Logger.i("开始检测手机版本");
        if (Build.VERSION.SDK_INT >= 23) {
            Logger.i("开始申请权限");
            this.checkAndRequestPermission();
        } else {
            startActivity();
        }
    }


    private void startActivity() {
        // The target must be in this package. finish() takes the launcher off the back stack, so
        // Back from the game does not return to the splash.
        localIntent.setClassName(getPackageName(), activityName);
        Logger.i("游戏主页：" + activityName);
        startActivity(localIntent);
        finish();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("onNewIntent: " + intent);
    }

    /**
     * Looks up a string resource by the name in the byte array. A result of 0 means the resource
     * does not exist, which next() uses to choose a route.
     */
    private int getResId(byte[] gameMainName) {
        return this.getResources().getIdentifier(new String(gameMainName), "string", this.getPackageName());
    }

    private void checkAndRequestPermission() {

        List<String> lackedPermission = new ArrayList<>(); // 存放没有被授予的权限
        // The "permissions" asset entry is a comma-separated list. Null skips the check; an empty
        // string leaves the lacked list empty and also starts the game. Entries are split on ","
        // only, so any spaces stay part of a name.
        String permissionArray = Helper.getAssetsDataByKey(this, "permissions");
        if (null == permissionArray) { /* 未配置权限列表 */
            startActivity();
            return;
        }
        Logger.i(" 敏感权限：" + permissionArray);
        // 筛选未授予的权限
        if (!TextUtils.isEmpty(permissionArray)) {
            String[] permissions = permissionArray.split(",");
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(permission);
                }
            }
        }
        Logger.i("未授予的权限数量：" + lackedPermission.size());

        // 判断是否缺少权限
        if (lackedPermission.size() == 0) {
            Logger.i("权限已申请，开始进入游戏主页");
            if ((localIntent != null) && !TextUtils.isEmpty(activityName)) {
                startActivity();
            }
        } else {
            // 请求权限方法
            Logger.i("缺少权限");
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Only the missing permissions are requested. The code 1024 must match the check in
            // onRequestPermissionsResult.
            requestPermissions(requestPermissions, 1024); //这个触发下面onRequestPermissionsResult这个回调
        }

    }


    private void next() {
        Intent i = getIntent();
        Logger.d("OKGameLauncherActivity intent=" + i);
        Logger.d("intent.getFlags=" + i.getFlags() + "   intent.getExtras=" + i.getExtras());

        Bundle extras = i.getExtras();
        // Flags must equal exactly NEW_TASK|SINGLE_TOP (0x30000000) and extras must exist; a
        // launch with any other flag bit, or without extras, takes the splash path. A matching
        // intent is reused, retargeted to the game main activity and reordered to the front, and
        // this activity finishes in every case.
        if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == i.getFlags() && extras != null) {
            if (0 != getResId(Define.gameMainName)) {
                String gamePath = getString(getResId(Define.gameMainName));
                if (!TextUtils.isEmpty(gamePath)) {
                    i.setClassName(this, gamePath);
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    Logger.d("startActivity: " + gamePath);
                } else {
                    Logger.e("Please configured GameMainActivity tag in the config.xml !");
                }
            } else {
                Logger.e("Need GameMainActivity tag in the config.xml template !");
            }
            this.finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            SplashView splash = new SplashView(this);
            int orentation = Helper.setImageRes(this, splash);
            // A result of -1000 from Helper.setImageRes means no splash, and the route is chosen
            // at once. Any other value is used as the orientation, and the splash shows for 2000
            // ms first.
            if (-1000 == orentation) {
                // A defined cmccEnterName string resource selects the CMCC route; without it the
                // game-class route runs.
                if (0 == getResId(Define.cmccEnterName)) {
                    switch2View();
                } else {
                    switchCMCCView();
                }
                return;
            }
            setRequestedOrientation(orentation);
            setContentView(splash);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (0 == getResId(Define.cmccEnterName)) {
                        switch2View();
                    } else {
                        switchCMCCView();
                    }
                }
            }, 2000);


        }
    }

    /**
     * An empty results array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("权限检测");
        Logger.i("requestCode=" + requestCode + " ，检测结果：" + grantResults.toString());
        // Any other request code, or a single denial, opens the app details settings page instead.
        // The activity then finishes, so the game starts only on a later launch.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            Logger.i("权限已授予");
            if ((localIntent != null) && !TextUtils.isEmpty(activityName)) {
                startActivity();
            }
        } else {
            //如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            this.finish();
        }
    }
}
