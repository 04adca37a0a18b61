/*
 * Hosts the account centre, starting with UserCenterMainFragment in the shared container layout.
 * Fragments navigate through onReplaceFragment and onBackFragment. Bind and login results update
 * the autoLogin flag, notify LKAccount.mAccountListener and finish the activity, following the
 * same rules as LKAccountActivity.
 */
package com.taldatec.abroad.account;

import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.account.presenter.IBindResult;
import com.taldatec.abroad.account.presenter.ILoginResult;
import com.taldatec.abroad.base.BaseActivity;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.base.BaseInterface;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SharedPrefUtil;

/**
 * 账号中心
 */

public class LKUserCenterActivity extends BaseActivity implements BaseInterface, ILoginResult, IBindResult {

    private FragmentManager mFragmentManager;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mActivity, "lksea_account_main_activity");
    }

    @Override
    protected void initView() {
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initData() {
        // The first screen is not on the back stack, so popping cannot remove it.
        onReplaceFragment(new UserCenterMainFragment(), false);
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment, boolean addToBackStack) {
        // Same replace logic as LKAccountActivity: null is ignored, and addToBackStack decides
        // whether onBackFragment can undo the change. commitAllowingStateLoss allows commits after
        // the state is saved.
        if (fragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(RTools.getId(mActivity, "fragment_container"), fragment);
            if(addToBackStack){
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackFragment() {
        mFragmentManager.popBackStack();
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onBindSuccess(AccessUserInfo userInfo) {
        // A successful bind clears autoLogin and releases FBClient before the listener is told.
        SharedPrefUtil.putBoolean(mActivity, "autoLogin", false);
        FBClient.getInstance().release();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onBindSuccess(userInfo);
        }
        finish();
    }

    @Override
    public void onBindFailed(int errorCode, String error) {
        // Same error-code mapping as LKAccountActivity: -1406, -1408 and -1112 get their own
        // messages, and any other code gets the generic one. The activity finishes in every case.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LKLog.d("LKAccountActivity  onActivityResult requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
        // Activity results go only to FBClient in this activity.
        FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(AccessUserInfo userInfo) {
        AppEnvironment.getInstance().setLogin(true);
        AppEnvironment.getInstance().setAccessUserInfo(userInfo);
        // A successful login stores autoLogin true, so a later LKAccountActivity launch reuses the
        // stored user; the failure path below clears it.
        SharedPrefUtil.putBoolean(mActivity, "autoLogin", true);
        Toast.makeText(mActivity, RTools.getString(mActivity, "lksea_login_success"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginSuccess(userInfo);
        }
        finish();
    }

    @Override
    public void onLoginFailed(int errorCode, String errorMessage) {
        SharedPrefUtil.putBoolean(mActivity, "autoLogin", false);
        Toast.makeText(this, RTools.getString(mActivity, "lksea_login_failed"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginFailed(errorMessage);
        }
        finish();
    }
}
