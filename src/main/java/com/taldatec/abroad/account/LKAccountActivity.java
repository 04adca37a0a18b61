/*
 * Entry activity for login and account binding. initData reads two intent extras: accountType 2 or
 * 3 starts a guest-to-Facebook or guest-to-Google bind at once. Otherwise the stored autoLogin
 * flag, or failing that the loginType extra, decides which screen to show. Screen choices are
 * posted as message codes to mHandler, whose callback builds a LoginMainFragment or
 * LKUserLoginFragment and swaps it into the container; database queries run on ThreadPoolManager
 * threads and report back through the same handler. Login and bind outcomes land in the
 * ILoginResult and IBindResult callbacks, which update shared state, notify
 * LKAccount.mAccountListener and finish the activity.
 */
package com.taldatec.abroad.account;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.account.presenter.GuestConvertThirdPresenter;
import com.taldatec.abroad.account.presenter.IBindResult;
import com.taldatec.abroad.account.presenter.ILoginResult;
import com.taldatec.abroad.account.presenter.LoginPresenter;
import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.base.BaseActivity;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.base.BaseInterface;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.google.GoogleAuth;
import com.taldatec.abroad.google.GoogleGame;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SafeHandler;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taltevel.helper.utils.ThreadPoolManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 登录和注册入口
 */

public class LKAccountActivity extends BaseActivity implements BaseInterface, ILoginResult, IBindResult {

    /**
     * Codes 1-5 start or show a single login path; codes 6-9 below show a login screen offering
     * several methods.
     */
    private static final int AUTO_LOGIN = 1;
    private static final int GUEST_LOGIN = 2;
    private static final int FACEBOOK_LOGIN = 3;
    private static final int GOOGLE_LOGIN = 4;
    private static final int ACCOUNT_LOGIN = 5;

    private static final int SHOW_GUEST_FB = 6;
    private static final int SHOW_GUEST_FB_GOOGLE = 7;
    private static final int SHOW_FB_GOOGLE = 8;
    private static final int SHOW_ALL_TYPE = 9;

    private UserInfo mUserInfo;
    private FragmentManager mFragmentManager;

    private SafeHandler mHandler;
    /**
     * Central switch for screen changes. initData and the worker threads only post codes here, so
     * every fragment swap triggered by them goes through onReplaceFragment from this callback.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_LOGIN:
                    // msg.obj comes from queryLastTimeUser; a null result shows the login choices
                    // instead.
                    mUserInfo = (UserInfo) msg.obj;
                    if (mUserInfo == null) {
                        mHandler.sendEmptyMessage(SHOW_ALL_TYPE);
                        break;
                    }
                    LKLog.i("自动获取登录的对象："+mUserInfo.toString());
                    autoLogin();
                    break;
                case GUEST_LOGIN:
                    // Each single-method code maps to a setLoginType value: GUEST_LOGIN 1,
                    // FACEBOOK_LOGIN 2, GOOGLE_LOGIN 3. None of them is added to the back stack,
                    // so popBackStack will not remove this first screen.
                    LoginMainFragment guestMainFragment = new LoginMainFragment();
                    guestMainFragment.setLoginType(1);
                    onReplaceFragment(guestMainFragment, false);
                    break;
                case FACEBOOK_LOGIN:
                    LoginMainFragment fbMainFragment = new LoginMainFragment();
                    fbMainFragment.setLoginType(2);
                    onReplaceFragment(fbMainFragment, false);
                    break;
                case GOOGLE_LOGIN:
                    LoginMainFragment googleMainFragment = new LoginMainFragment();
                    googleMainFragment.setLoginType(3);
                    onReplaceFragment(googleMainFragment, false);
                    break;
                case ACCOUNT_LOGIN:
                    // 展示已经绑定的账号信息
                    LKUserLoginFragment userLoginFragment = new LKUserLoginFragment();
                    // Unlike the single-method screens, this one is added to the back stack, so
                    // onBackFragment can pop it.
                    onReplaceFragment(userLoginFragment, true);
                    Analyze.trackEvent("sdk_invoke_account");
                    break;
                case SHOW_GUEST_FB:
                    // 展示Guest、FB
                    LoginMainFragment fb_show_guestMainFragment = new LoginMainFragment();
                    // The combined screens continue the same numbering: SHOW_GUEST_FB 4,
                    // SHOW_GUEST_FB_GOOGLE 5, SHOW_FB_GOOGLE 6. These match the loginType extra
                    // values that select them in initData.
                    fb_show_guestMainFragment.setLoginType(4);
                    onReplaceFragment(fb_show_guestMainFragment, false);
                    break;
                case SHOW_GUEST_FB_GOOGLE:
                    // 展示Guest、FB, google
                    LoginMainFragment all_guestMainFragment = new LoginMainFragment();
                    all_guestMainFragment.setLoginType(5);
                    onReplaceFragment(all_guestMainFragment, false);
                    break;
                case SHOW_FB_GOOGLE:
                    LoginMainFragment googleShowMainFragment = new LoginMainFragment();
                    googleShowMainFragment.setLoginType(6);
                    onReplaceFragment(googleShowMainFragment, false);
                    break;
                case SHOW_ALL_TYPE:
                    // 展示多种登录方式
                    LoginMainFragment showAllTypeMainFragment = new LoginMainFragment();
                    // No setLoginType call here, so the fragment keeps its own default type.
                    // Unlike the other LoginMainFragment cases, this one goes on the back stack.
                    onReplaceFragment(showAllTypeMainFragment, true);
                    break;
            }
            // Returning true tells the handler that the message is consumed, whatever its code.
            return true;
        }
    };

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mActivity, "lksea_account_main_activity");
    }

    @Override
    protected void initView() {
        mFragmentManager = getSupportFragmentManager();
        // initData posts to mHandler, so the handler must be created here before initData runs.
        mHandler = new SafeHandler(mCallback);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // 游戏方指定的账号类型
        int accountType = intent.getIntExtra("accountType", 1);
        switch (accountType){
            case 2: // 游客转 Facebook
                // Only the Facebook path initialises FBClient with this activity before binding.
                // Both bind paths return early, skipping the key hash log and auto-login.
                FBClient.getInstance().init(this);
                GuestConvertThirdPresenter guestConvertThirdPresenter = new GuestConvertThirdPresenter();
                guestConvertThirdPresenter.doGuestConvertToFB(this, this);
                return;
            case 3: // 游客转 Google
                GuestConvertThirdPresenter guestConvertPresenter = new GuestConvertThirdPresenter();
                guestConvertPresenter.doGuestConvertToGoogle(this, this);
                return;
        }

        // facebook
        getKeyHash();

        LKLog.d("get autoLogin=" + SharedPrefUtil.getBoolean(mActivity, "autoLogin", false));
        // The flag is set true by a successful login and cleared by a failed login or a successful
        // bind. When it is true, the last stored user is tried without showing a picker.
        boolean autoLogin = SharedPrefUtil.getBoolean(mActivity, "autoLogin", false);
        LKLog.d("autoLogin=" + autoLogin);
        if(autoLogin){
            // 自动登录
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The query runs on a pool thread, and its result, possibly null, is passed
                    // back as msg.obj. The AUTO_LOGIN case then chooses between logging in and
                    // showing all methods.
                    UserInfo lastTimeUser = DBUtil.getInstance().queryLastTimeUser();
                    Message msg = Message.obtain();
                    msg.obj = lastTimeUser;
                    msg.what = AUTO_LOGIN;
                    mHandler.sendMessage(msg);
                }
            });
        }else{
            // 展示 显示default、Guest、facebook、google的情况
            switch (intent.getIntExtra("loginType", 7)){
                // loginType defaults to 7 when absent. For example, loginType 4 posts
                // SHOW_GUEST_FB, which builds a LoginMainFragment with type 4. Values outside 1-7
                // post nothing and leave the container empty.
                case 1:
                    mHandler.sendEmptyMessage(GUEST_LOGIN);
                    break;
                case 2:
                    mHandler.sendEmptyMessage(FACEBOOK_LOGIN);
                    break;
                case 3:
                    mHandler.sendEmptyMessage(GOOGLE_LOGIN);
                    break;
                case 4:
                    mHandler.sendEmptyMessage(SHOW_GUEST_FB);
                    break;
                case 5:
                    mHandler.sendEmptyMessage(SHOW_GUEST_FB_GOOGLE);
                    break;
                case 6:
                    mHandler.sendEmptyMessage(SHOW_FB_GOOGLE);
                    break;
                case 7:
                    // 子线程查询缓存的账号
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            List<UserInfo> lkUserInfos = DBUtil.getInstance().queryAllLkUser();
                            // A non-empty list of stored regular users shows the saved-account
                            // screen; a null or empty list shows every login method.
                            if(lkUserInfos != null && lkUserInfos.size() > 0){
                                mHandler.sendEmptyMessage(ACCOUNT_LOGIN);
                            }else{
                                mHandler.sendEmptyMessage(SHOW_ALL_TYPE);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onBindSuccess(AccessUserInfo userInfo) {
        // A successful bind clears autoLogin and releases the Facebook client before notifying the
        // listener and closing.
        SharedPrefUtil.putBoolean(mActivity, "autoLogin", false);
        FBClient.getInstance().release();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onBindSuccess(userInfo);
        }
        finish();
    }

    @Override
    public void onBindFailed(int errorCode, String error) {
        // Codes -1406, -1408 and -1112 each map to their own binding message; any other code shows
        // the generic binding failure. The activity closes whatever the code.
        switch (errorCode){
            case -1406:
                Toast.makeText(this, RTools.getString(mActivity, "lksea_binding_no_third_account"), Toast.LENGTH_SHORT).show();
                break;
            case -1408:
                Toast.makeText(this, RTools.getString(mActivity, "lksea_binding_guest_already_other_account"), Toast.LENGTH_SHORT).show();
                break;
            case -1112:
                Toast.makeText(this, RTools.getString(mActivity, "lksea_binding_third_account_exist"), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, RTools.getString(mActivity, "lksea_binding_failed"), Toast.LENGTH_SHORT).show();
                break;
        }
        // 回调
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onBindFailed(errorCode, error);
        }
        finish();
    }

    /**
     * 获取hash
     */
    private void getKeyHash() {
        try {
            LKLog.i("游戏包命："+getApplication().getPackageName());
            PackageInfo info = getPackageManager().getPackageInfo(getApplication().getPackageName(), PackageManager.GET_SIGNATURES);
            // Hashes each signing certificate with SHA and logs the result Base64-encoded; nothing
            // is stored or returned. Lookup failures are only printed.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LKLog.i("根据谷歌后台的签名，获取FaceBook的key Hash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    private void autoLogin() {
        Toast.makeText(this, RTools.getString(mActivity, "lksea_auto_login"), Toast.LENGTH_SHORT).show();
        Analyze.trackEvent("sdk_auto_login");
        LoginPresenter presenter = new LoginPresenter();
        // Logs in with the stored UserInfo taken from the AUTO_LOGIN message. The outcome returns
        // to onLoginSuccess or onLoginFailed.
        presenter.doLogin(mUserInfo, this);
    }

    @Override
    public void onLoginSuccess(AccessUserInfo userInfo) {
        AppEnvironment.getInstance().setLogin(true);
        AppEnvironment.getInstance().setAccessUserInfo(userInfo);
        // Setting autoLogin here makes the next launch skip the picker and reuse the last stored
        // user.
        SharedPrefUtil.putBoolean(mActivity, "autoLogin", true);
        Toast.makeText(mActivity, RTools.getString(mActivity, "lksea_login_success"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginSuccess(userInfo);
        }
        finish();
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMessage) {
        // Clearing autoLogin makes the next launch follow the loginType extra instead of retrying
        // the same stored user. The listener receives only the message, not the code.
        SharedPrefUtil.putBoolean(mActivity, "autoLogin", false);
        Toast.makeText(this, RTools.getString(mActivity, "lksea_login_failed"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginFailed(errorMessage);
        }
        finish();
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment, boolean addStack) {
        // A null fragment is ignored. commitAllowingStateLoss lets the commit go through even
        // after the activity state has been saved, at the cost of the change being lost if the
        // activity is recreated.
        if (fragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(RTools.getId(mActivity, "fragment_container"), fragment);
            // Only replacements added to the back stack can be undone by onBackFragment.
            if(addStack){
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackFragment() {
        LKLog.d("onBackFragment count="+mFragmentManager.getBackStackEntryCount());
        // With an empty back stack, popBackStack does nothing.
        mFragmentManager.popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The hardware back key is consumed here. Leaving therefore goes only through the
            // fragments' own controls or a finish call.
            return true;//屏蔽返回键
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LKLog.d("LKAccountActivity  onActivityResult requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
        // Facebook always receives the result. Google results go to GoogleGame or GoogleAuth
        // depending on isUseGoogleGame, never to both.
        FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
        if(AppEnvironment.getInstance().isUseGoogleGame()){
            GoogleGame.getInstance().onActivityResult(requestCode, resultCode, data);
        }else{
            GoogleAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
