/*
 * Registers a new account by email. The user enters an address, a password and its confirmation,
 * and toggles agreement to the terms. Confirm runs register, which validates locally and then
 * passes the data with the device id to RegisterPresenter. The result comes back through the
 * ILoginResult callbacks on this fragment: success stores the login in AppEnvironment, turns on
 * auto-login, notifies LKAccount.mAccountListener and finishes the activity, while failure maps
 * the error code to a toast. Agreement lives in isAgreeClause and is mirrored by the check
 * button's drawable level.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.LKAccountInfo;
import com.taldatec.abroad.account.presenter.ILoginResult;
import com.taldatec.abroad.account.presenter.RegisterPresenter;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.utils.AppUtil;
import com.taltevel.helper.utils.DeviceUtils;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taldatec.abroad.widget.ClearEditText;
import com.taldatec.abroad.widget.LKToast;
import com.taldatec.abroad.widget.LeaveDialog;

/**
 * 邮件注册
 */
public class EmailRegistFragment extends BaseFragment implements View.OnClickListener, ILoginResult {
    private ImageButton mBack;
    private ClearEditText mAccount;
    private ClearEditText mPassword;
    private ClearEditText mPasswordEnsure;
    private ImageButton mChecked;
    private TextView mClause;
    private Button mConfirm;
    private FragmentManager mFragmentManager;
    private RegisterPresenter mRegisterPresenter;
    /**
     * True while the terms are accepted, and register refuses to go on while it is false. It
     * starts true except in the korea region, where initData clears it so the user must tick it
     * first.
     */
    private boolean isAgreeClause = true;
    LeaveDialog  dialog = null;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext,"lksea_account_email_register_fragment");
    }

    @Override
    protected void initView(View view) {
        mBack = (ImageButton)view.findViewWithTag("lksea_register_back");
        mAccount = (ClearEditText)view.findViewWithTag("lksea_register_account");
        mPassword = (ClearEditText)view.findViewWithTag("lksea_register_password");
        mPasswordEnsure = (ClearEditText)view.findViewWithTag("lksea_register_password_again");
        mChecked = (ImageButton)view.findViewWithTag("lksea_register_checked");
        mClause = (TextView)view.findViewWithTag("lksea_register_clause");
        mConfirm = (Button)view.findViewWithTag("lksea_register_confirm");
        mFragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    protected void initData() {
        if (AppEnvironment.getInstance().getRegion() == LKAccountInfo.LKRegion.korea){
            // Level 1 draws the unticked state and level 0 the ticked one, matching isAgreeClause.
            // onClick flips both together so they stay in step.
            mChecked.getDrawable().setLevel(1);
            isAgreeClause = false;
        }
        mRegisterPresenter = new RegisterPresenter();
    }

    @Override
    protected void setListener(View view) {
        mBack.setOnClickListener(this);
        mChecked.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mClause.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each clickable view carries a String tag naming it; the cast and the comparisons below
        // rely on that.
        String action = (String)view.getTag();
        if(action.equals("lksea_register_back")){
            showConfirmDialog();
        }else if (action.equals("lksea_register_checked")) {
            if(isAgreeClause){
                mChecked.getDrawable().setLevel(1);
                isAgreeClause = false;
            }else{
                mChecked.getDrawable().setLevel(0);
                isAgreeClause = true;
            }
        }else if (action.equals("lksea_register_clause")){
            showClause();
        }else if (action.equals("lksea_register_confirm")){
            register();
        }
    }

    private void showConfirmDialog() {
        // The dialog field is read inside the listener, so it must be assigned before either
        // button fires; show is only called after the assignment.
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Same as count > 1. With two entries, 2 - 1 = 1 > 0, so the previous fragment is
                // simply popped. With one entry, 1 - 1 = 0, so this fragment is popped and the
                // login fragment is put in its place.
                if (0 < mFragmentManager.getBackStackEntryCount() - 1) {
                    mFragmentManager.popBackStack();
                } else {
                    LKUserLoginFragment loginFragment = new LKUserLoginFragment();
                    mFragmentManager.popBackStack();
                    mInterface.onReplaceFragment(loginFragment, true);
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setTips(getResources().getString(RTools.getString(mContext, "lksea_confirm_register")));
        dialog.show();
    }

    private void showClause() {
        mInterface.onReplaceFragment(new ClauseFragment(),true);
    }

    private void register() {
        // Checks stop at the first failure, each with a toast: terms agreed, email non-empty,
        // email format, password format, then confirmation match. Text is trimmed, so leading or
        // trailing spaces in a password are dropped before both the checks and the request.
        if(!isAgreeClause){
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_agree_clause"),Toast.LENGTH_SHORT).show();
            return;
        }
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_email_error"),Toast.LENGTH_SHORT).show();
            return;
        }

        if(!AppUtil.isEmail(account)){
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_email_error"),Toast.LENGTH_SHORT).show();
            return;
        }

        if(TextUtils.isEmpty(account)){
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_email_register"),Toast.LENGTH_SHORT).show();
            return;
        }

        // AppUtil.isPwd returns null for an acceptable password. Any non-null result counts as a
        // format error, and its text is not shown.
        String result = AppUtil.isPwd(mContext,password);
        if(result != null){
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_format_error"),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!password.equals(mPasswordEnsure.getText().toString().trim())){
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_password_not_match"),Toast.LENGTH_SHORT).show();
            return;
        }
        // The outcome is delivered to onLoginSuccess or onLoginFailed on this fragment.
        mRegisterPresenter.doRegisterEmail(account,password,DeviceUtils.id(mContext),EmailRegistFragment.this);
    }

    @Override
    public void onLoginSuccess(AccessUserInfo userInfo) {
        // 保存登录信息
        AppEnvironment.getInstance().setLogin(true);
        // The login flag, the user info and the autoLogin preference are all saved before the
        // listener is told.
        AppEnvironment.getInstance().setAccessUserInfo(userInfo);
        SharedPrefUtil.putBoolean(mContext,"autoLogin", true);
        Toast.makeText(mContext, RTools.getString(mContext,"lksea_login_success"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginSuccess(userInfo);
        }
        // Closing the activity ends the whole account flow after a successful registration.
        mActivity.finish();
    }

    @Override
    public void onLoginFailed(int code, String msg) {
        // -1407 shows the already-registered message, -109 the invalid-code message, -108 the
        // expired-code message, and any other code the generic login failure. The listener
        // receives only msg, not the code.
        switch (code) {
            case -1407:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_account_registered")),false);
                break;
            case -109:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_auth_code_invalid")), false);
                break;
            case -108:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_auth_code_expired")),false);
                break;
            default:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_login_failed")), false);
                break;
        }
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginFailed(msg);
        }
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }
}
