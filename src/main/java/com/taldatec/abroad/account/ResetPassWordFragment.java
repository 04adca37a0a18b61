/*
 * Completes a reset-password flow. The account name and verification code arrive as fragment
 * arguments, and the user types the new password twice. reset() validates the pair before passing
 * the account, password and code to ResetPasswordPresenter. On success the flow moves to
 * LKUserLoginFragment; on failure a toast is shown and the user stays on this screen. The close
 * button asks for confirmation through a LeaveDialog before leaving the reset for the login
 * screen.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.taldatec.abroad.account.presenter.IResetPasswordResult;
import com.taldatec.abroad.account.presenter.ResetPasswordPresenter;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.utils.AppUtil;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.widget.ClearEditText;
import com.taldatec.abroad.widget.LeaveDialog;

public class ResetPassWordFragment extends BaseFragment implements View.OnClickListener, IResetPasswordResult {

    private ImageButton mBack;
    private ClearEditText mNewPassword;
    private ClearEditText mConfirmPassword;
    private Button mConfirm;

    /**
     * Held in a field so the listener callbacks can dismiss the same dialog they were created
     * with.
     */
    LeaveDialog dialog = null;

    private String mAuthCode;
    private String mAccount;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_account_reset_pwd_fragment");
    }

    @Override
    protected void initView(View view) {
        mBack = (ImageButton) view.findViewWithTag("lksea_close");
        mNewPassword = (ClearEditText) view.findViewWithTag("lksea_new_pwd");
        mConfirmPassword = (ClearEditText) view.findViewWithTag("lksea_confirm_newpwd");
        mConfirm = (Button) view.findViewWithTag("lksea_confirm");
    }

    @Override
    protected void setListener(View view) {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Missing keys default to the empty string, so the presenter receives "" rather than null
        // for either value.
        mAuthCode = bundle.getString("verificationCode","");
        mAccount = bundle.getString("passportName","");
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag.equals("lksea_close")) {
            showLeaveDialog();
        } else if (tag.equals("lksea_confirm")) {
            reset();
        }
    }

    private void showLeaveDialog(){
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                // The dialog is dismissed before the fragment is replaced, so it is closed before
                // the screen changes.
                dialog.dismiss();
                //跳转
                LKUserLoginFragment fragment =  new LKUserLoginFragment();
                mInterface.onReplaceFragment(fragment,true);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        String tips = getResources().getString(RTools.getString(mContext,"lksea_cancel_change_password"));
        dialog.setTips(tips);
        dialog.show();
    }

    private void reset() {
        String newPass = mNewPassword.getText().toString().trim();
        String confirmPass = mConfirmPassword.getText().toString().trim();
        // Checks run in order and only the first failure is shown: empty field, then format, then
        // mismatch.
        if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass)) {
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_password_notnull"),Toast.LENGTH_SHORT).show();

        } else if (AppUtil.isPwd(mContext,newPass) != null || AppUtil.isPwd(mContext,confirmPass) != null) {
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_format_error"),Toast.LENGTH_SHORT).show();

        } else if (!newPass.equals(confirmPass)) {
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_pwd_not_same"),Toast.LENGTH_SHORT).show();

        }else {// 网络请求，密码重置
            ResetPasswordPresenter mResetPasswordPresenter = new ResetPasswordPresenter();
            // The result comes back through onResetPasswordSuccess or onResetPasswordFaield on
            // this fragment.
            mResetPasswordPresenter.resetPassword(mAccount,newPass,mAuthCode,this);
        }
    }

    @Override
    public void onResetPasswordSuccess() {
        LKUserLoginFragment fragment =  new LKUserLoginFragment();
        // After a successful reset the user is sent to the login screen to sign in with the new
        // password.
        mInterface.onReplaceFragment(fragment,true);
    }

    @Override
    public void onResetPasswordFaield(int code, String msg) {
        // The code and msg parameters are ignored; only a generic failure text is shown.
        Toast.makeText(mContext,RTools.getString(mContext,"lksea_reset_pwd_failed"),Toast.LENGTH_SHORT).show();

    }

    @Override
    protected Dialog showDialog() {
        return null;
    }
}
