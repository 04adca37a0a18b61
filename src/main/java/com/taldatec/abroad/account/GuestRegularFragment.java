/*
 * Converts the current guest into a regular account using an email address and password. Views are
 * looked up by tag, and onClick dispatches on the same tags, so a tag renamed in the layout must
 * be renamed here too. convert checks consent, emptiness, email form and password form in that
 * order and stops at the first failure with a toast. Only after all four pass is
 * GuestRegularPresenter called, with this fragment as the IBindResult; its callbacks update the
 * shared login state and forward the result to LKAccount.mAccountListener.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.LKAccountInfo;
import com.taldatec.abroad.account.presenter.GuestRegularPresenter;
import com.taldatec.abroad.account.presenter.IBindResult;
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
 * 游客账号转正式账号
 */

public class GuestRegularFragment extends BaseFragment implements View.OnClickListener, IBindResult {

    private ImageButton mBack;
    private ClearEditText mAccount;
    private ClearEditText mPassword;
    private ImageButton mCheckClause;
    private TextView mClause;
    private Button mConfirm;

    /**
     * Consent flag, kept in step with the drawable level of mCheckClause: level 0 means agreed and
     * level 1 means not agreed. It starts true except in the korea region, where initData clears
     * it.
     */
    private boolean isAgreeClause = true;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_account_guest_regular_fragment");
    }

    @Override
    protected void initView(View view) {
        mBack = (ImageButton) view.findViewWithTag("lksea_back");
        mAccount = (ClearEditText) view.findViewWithTag("lksea_account");
        mPassword = (ClearEditText) view.findViewWithTag("lksea_password");
        mCheckClause = (ImageButton) view.findViewWithTag("lksea_checked");
        mClause = (TextView) view.findViewWithTag("lksea_clause");
        mConfirm = (Button) view.findViewWithTag("lksea_confirm");
    }

    @Override
    protected void initData() {
        // Only the korea region starts unchecked. Every other region keeps the default of agreed,
        // with the drawable at its initial level.
        if(AppEnvironment.getInstance().getRegion() == LKAccountInfo.LKRegion.korea){//韩国默认不勾选服务条款
            mCheckClause.getDrawable().setLevel(1);
            isAgreeClause = false;
        }
    }

    @Override
    protected void setListener(View view) {
        mBack.setOnClickListener(this);
        mCheckClause.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mClause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view's tag selects the action, so each view registered in setListener must carry one
        // of the four tags checked below.
        String tag = (String) v.getTag();
        if(tag.equals("lksea_back")){
            showLeaveDialog();
        }else if(tag.equals("lksea_checked")){
            // Flips the flag and the drawable level together, so the image always shows what
            // convert will check.
            if(isAgreeClause){
                mCheckClause.getDrawable().setLevel(1);
                isAgreeClause = false;
            }else{
                mCheckClause.getDrawable().setLevel(0);
                isAgreeClause = true;
            }
        }else if(tag.equals("lksea_clause")){
            showClause();
        }else if(tag.equals("lksea_confirm")){
            convert();
        }
    }

    /**
     * 弹出离开询问dialog
     */
    LeaveDialog dialog = null;
    /**
     * The dialog is kept in a field so the listener callbacks can dismiss the same instance; each
     * call replaces it with a new dialog. Confirm pops the host's back stack through
     * onBackFragment before dismissing.
     */
    private void showLeaveDialog() {
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                mInterface.onBackFragment();
                dialog.dismiss();
            }
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setTips(getResources().getString(RTools.getString(mContext, "lksea_confirm_cancel_convert")));
        dialog.show();
    }

    /**
     * 显示服务条款
     */
    private void showClause() {
        // Pushed onto the back stack so that going back from the clause page returns to this form.
        mInterface.onReplaceFragment(new ClauseFragment(),true);
    }

    /**
     * 注册按钮
     */
    private void convert() {
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();

        // The checks run in a fixed order and only the first failure is reported. For example, an
        // unchecked clause with empty fields shows only the clause message.
        if (!isAgreeClause) {
            Toast.makeText(mContext, RTools.getString(mContext, "lksea_agree_clause"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, RTools.getString(mContext, "lksea_info_not_null"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AppUtil.isEmail(account)) {
            Toast.makeText(mContext, RTools.getString(mContext, "lksea_email_incorrect"), Toast.LENGTH_SHORT).show();
            return;
        }

        // isPwd signals a problem by returning non-null; null is taken as a valid password.
        if (AppUtil.isPwd(mContext, password) != null) {
            Toast.makeText(mContext, RTools.getString(mContext, "lksea_pwd_incorrect"), Toast.LENGTH_SHORT).show();
            return;
        }

        GuestRegularPresenter presenter = new GuestRegularPresenter();
        // The device id is sent along with the credentials. The result comes back to onBindSuccess
        // or onBindFailed on this fragment.
        presenter.doGuestConvertToLK(account, password, DeviceUtils.id(mContext),  this);
    }

    @Override
    public void onBindSuccess(AccessUserInfo info) {
        // Marks the session as logged in and sets autoLogin, so the next LKAccountActivity launch
        // tries the stored user directly. The method then closes the host activity.
        AppEnvironment.getInstance().setLogin(true);
        AppEnvironment.getInstance().setAccessUserInfo(info);
        SharedPrefUtil.putBoolean(mContext, "autoLogin", true);
        Toast.makeText(mContext, RTools.getString(mContext, "lksea_login_success"), Toast.LENGTH_SHORT).show();
        if(LKAccount.mAccountListener != null){
            LKAccount.mAccountListener.onBindSuccess(info);
        }
        mActivity.finish();
    }

    @Override
    public void onBindFailed(int errorCode, String error) {
        // -1 and -1407 get their own messages, and any other code falls to the generic
        // login-failed text. The listener is told in every case, but the screen stays open so the
        // user can retry.
        switch (errorCode){
            case -1: // 转正式账户失败
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_bind_fail")), false);
                break;
            case -1407: // 该账号已经注册过
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_account_registered")), false);
                break;
            default:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_login_failed")), false);
                break;
        }
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onBindFailed(errorCode, error);
        }
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }
}
