/*
 * Entry screen of the login flow, offering account, Facebook, Google and guest login. mLoginType,
 * set through setLoginType, is read once while the view is built. Types 1 to 3 start guest,
 * Facebook or Google login at once and hide the screen, types 4 to 6 hide some options, and any
 * other value shows them all. Guest login reuses the stored tourist account after a first
 * successful guest login; otherwise it registers a new guest by device id, asking for confirmation
 * first in Korea. Every path replies through onLoginSuccess or onLoginFailed, which hide the
 * progress indicator and notify LKAccount.mAccountListener.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.LKAccountInfo;
import com.taldatec.abroad.account.presenter.FacebookPresenter;
import com.taldatec.abroad.account.presenter.GooglePresenter;
import com.taldatec.abroad.account.presenter.ILoginResult;
import com.taldatec.abroad.account.presenter.LoginPresenter;
import com.taldatec.abroad.account.presenter.RegisterPresenter;
import com.taldatec.abroad.analyze.Analyze;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taltevel.helper.utils.DeviceUtils;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taldatec.abroad.widget.LKToast;
import com.taldatec.abroad.widget.LeaveDialog;
import com.taldatec.abroad.widget.LogoView;
import com.taldatec.abroad.widget.TipsDialog;

/**
 * 登录界面主界面 决定显示哪个登录项目
 * 1、用户登录
 * 2、Facebook登录
 * 3、Google登录
 * 4、Guest登录
 */

public class LoginMainFragment extends BaseFragment implements View.OnClickListener, ILoginResult {

    /**
     * 美国 韩国 台湾 的Logo
     */
    private LogoView mLogo;
    /**
     * 关闭按钮
     */
    private ImageButton mClose;
    /**
     * 账号登录
     */
    private RelativeLayout mUserLogin;
    /**
     * Facebook 登录
     */
    private RelativeLayout mFacebookLogin;
    /**
     * Google登录
     */
    private RelativeLayout mGoogleLogin;
    /**
     * 游客登录
     */
    private RelativeLayout mGuestEnter;

    /**
     * 上次游客登录账号信息
     */
    private UserInfo mUserInfo;
    /**
     * 登录方式
     */
    private int mLoginType = 7;

    /**
     * mLoginType is read only in initView, so this must be called before the view is built to have
     * any effect.
     */
    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_account_main_fragment");
    }

    @Override
    protected void initView(View view) {
        mLogo = view.findViewWithTag("lksea_main_logo");
        mClose = view.findViewWithTag("lksea_main_close");
        mUserLogin = view.findViewWithTag("lksea_main_account_login");
        mFacebookLogin = view.findViewWithTag("lksea_main_facebook");
        mGoogleLogin = view.findViewWithTag("lksea_main_google");
        mGuestEnter = view.findViewWithTag("lksea_main_guest");

        // North America and every region not listed share the US logo.
        switch (AppEnvironment.getInstance().getRegion()) {
            case north_america:
                mLogo.setImageResource(RTools.getDrawable(mContext, "lksea_account_logo_us"));
                break;
            case taiwan:
                mLogo.setImageResource(RTools.getDrawable(mContext, "lksea_account_logo_tw"));
                break;
            case korea:
                mLogo.setImageResource(RTools.getDrawable(mContext, "lksea_account_logo_korea"));
                break;
            default:
                mLogo.setImageResource(RTools.getDrawable(mContext, "lksea_account_logo_us"));
                break;
        }

        // 1-3 直接发起对应登录并隐藏界面，4-6 只隐藏部分登录项
        switch (mLoginType) {
            case 1:
                guest();
                // The whole root view is made invisible while the chosen login runs; unlike the
                // click path, cases 2 and 3 start their login without first calling showProgress.
                view.setVisibility(View.INVISIBLE);
                break;
            case 2:
                facebook();
                view.setVisibility(View.INVISIBLE);
                break;
            case 3:
                google();
                view.setVisibility(View.INVISIBLE);
                break;
            case 4:
                // Case 4 leaves Facebook and guest, case 5 leaves Facebook, Google and guest, and
                // case 6 leaves Facebook and Google.
                mUserLogin.setVisibility(View.GONE);
                mGoogleLogin.setVisibility(View.GONE);
                break;
            case 5:
                mUserLogin.setVisibility(View.GONE);
                break;
            case 6:
                mUserLogin.setVisibility(View.GONE);
                mGuestEnter.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setListener(View view) {
        mClose.setOnClickListener(this);
        mUserLogin.setOnClickListener(this);
        mFacebookLogin.setOnClickListener(this);
        mGoogleLogin.setOnClickListener(this);
        mGuestEnter.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Preloads the tourist record off the UI thread; guest() queries it again itself
                // if this has not finished yet.
                mUserInfo = DBUtil.getInstance().queryTouristUser();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag.equals("lksea_main_close")) {
            this.onClose();
        } else if (tag.equals("lksea_main_logo")) {
            this.mLogo.setClickFastListener(this.mOnClickFastListener);
        } else if (tag.equals("lksea_main_account_login")) {
            // Records the click in analytics before switching to the email login screen, whose
            // back button returns here by creating a new instance.
            Analyze.trackEvent("sdk_click_account");
            LKUserLoginFragment fragment = new LKUserLoginFragment();
            mInterface.onReplaceFragment(fragment, true);
        } else if (tag.equals("lksea_main_facebook")) {
            showProgress(mContext);
            facebook();
        } else if (tag.equals("lksea_main_google")) {
            showProgress(mContext);
            this.google();
        } else if (tag.equals("lksea_main_guest")) {
            this.guest();
        }
    }

    /**
     * Field so the listener built inside onClose can dismiss the dialog it belongs to.
     */
    LeaveDialog dialog = null;

    private void onClose() {
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Confirming reports a cancelled login, then closes the activity.
                if (LKAccount.mAccountListener != null) {
                    LKAccount.mAccountListener.onLoginCancel();
                }
                mActivity.finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setTips(getResources().getString(RTools.getString(mContext, "lksea_sure_cancel_login")));
        dialog.show();
    }

    /**
     * Guest登录
     */
    private void guest() {
        Analyze.trackEvent("sdk_click_guest");
        // Defaults to true when never stored; only onLoginSuccess sets it to false, after a guest
        // account logs in.
        boolean isFirstGuest = SharedPrefUtil.getBoolean(mContext, "isFirstGuest", true);
        // If initData's query has not returned yet, the record is read here on the calling thread.
        // Example: after one successful guest login the flag is false; a quick tap finds mUserInfo
        // null, queries it here, then logs in with the stored record.
        if (!isFirstGuest && mUserInfo == null) {
            mUserInfo = DBUtil.getInstance().queryTouristUser();
        }
        LKLog.i("是初次游客登录吗:" + isFirstGuest);
        LKLog.i("mUserInfo是空吗:" + (mUserInfo == null));
        if (!isFirstGuest && mUserInfo != null) {
            LKLog.i("This's no first use guest.");
            showProgress(mContext);
            LoginPresenter loginPresenter = new LoginPresenter();
            loginPresenter.doLogin(mUserInfo, this);
        } else {
            LKLog.i("The first use guest.");
            // In Korea registration waits for the user to confirm the TipsDialog; elsewhere it
            // starts at once.
            if (AppEnvironment.getInstance().getRegion() == LKAccountInfo.LKRegion.korea) {
                showAlert();
            } else {
                showProgress(mContext);
                RegisterPresenter registerPresenter = new RegisterPresenter();
                registerPresenter.doRegisterGuest(AppEnvironment.getInstance().getGameId(), DeviceUtils.id(mContext), this);
            }
        }
    }

    /**
     * Facebook登录
     */
    private void facebook() {
        Analyze.trackEvent("sdk_click_facebook");
        // Logs out of any current Facebook session before the client is initialised and a new
        // login starts.
        LoginManager.getInstance().logOut();
        FBClient.getInstance().init(mActivity);
        FacebookPresenter facebookPresenter = new FacebookPresenter();
        facebookPresenter.doFacebookLogin(mActivity, DeviceUtils.id(mContext), this);
    }

    /**
     * 谷歌登录
     */
    private void google() {
        Analyze.trackEvent("sdk_click_google");
        // The Google Play Games sign-in path gets its activity and device id from getActivity(),
        // while the plain Google path uses mActivity and mContext.
        if (AppEnvironment.getInstance().isUseGoogleGame()) {
            GooglePresenter googlePresenter = new GooglePresenter();
            googlePresenter.doGoogleGameLogin(getActivity(), DeviceUtils.id(getActivity()), this);
        } else {
            GooglePresenter googlePresenter = new GooglePresenter();
            googlePresenter.doGoogleLogin(mActivity, DeviceUtils.id(mContext), this);
        }
    }


    @Override
    public void onLoginSuccess(AccessUserInfo accessUserInfo) {
        // Hidden even on paths that never showed the progress indicator, such as auto-started
        // Facebook or Google login.
        hideProgress();

        AppEnvironment.getInstance().setLogin(true);

        AppEnvironment.getInstance().setAccessUserInfo(accessUserInfo);

        //是游客登录
        if (accessUserInfo.getAccountType() == 1) {
            LKLog.i("设置为非初次游客登录");
            // The flag is written only while the fragment is attached; once false, later guest
            // taps reuse the stored tourist account instead of registering again.
            if (getActivity() != null) {
                SharedPrefUtil.putBoolean(getActivity(), "isFirstGuest", false);
            }
        }

        // Set after every successful login, whatever the account type.
        SharedPrefUtil.putBoolean(mContext, "autoLogin", true);

        Toast.makeText(mContext, RTools.getString(mContext, "lksea_login_success"), Toast.LENGTH_SHORT).show();

        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginSuccess(accessUserInfo);
        }
        mActivity.finish();
    }

    @Override
    public void onLoginFailed(int resultCode, String errMsg) {
        hideProgress();
        // -1402 and -1201 get specific messages and every other code a generic one; the raw
        // message still goes to the listener.
        switch (resultCode) {
            case -1402:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_password_error")), false);
                break;
            case -1201:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_user_not_exist")), false);
                break;
            default:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_login_failed")), false);
                break;
        }
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginFailed(errMsg);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only logs the callback; no permission result is acted on here.
        LKLog.i("onRequestPermissionsResult requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
    }

    private void showAlert() {
        // Confirming starts guest registration; LoginMainFragment.this is needed because plain
        // this would refer to the anonymous listener.
        tipsDialog = new TipsDialog(mContext, new TipsDialog.OnEnsureListener() {
            @Override
            public void onConfirm() {
                showProgress(mContext);
                RegisterPresenter registerPresenter = new RegisterPresenter();
                registerPresenter.doRegisterGuest(AppEnvironment.getInstance().getGameId(), DeviceUtils.id(mContext), LoginMainFragment.this);
            }

            @Override
            public void onCancel() {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setTips(getString(RTools.getString(mContext, "lksdk_bind_content")));
        tipsDialog.show();
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }

    /**
     * Field so the dialog's own listener can dismiss it on cancel.
     */
    TipsDialog tipsDialog = null;

}
