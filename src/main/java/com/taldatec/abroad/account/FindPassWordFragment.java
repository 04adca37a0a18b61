/*
 * Runs the first step of password recovery: the user enters an email, requests a verification
 * code, types it and moves on. obtainAuthCode checks the email, picks a language type from the
 * region and asks SendAuthCodePresenter to send the code. verifyAuthCode checks the typed code
 * through VerifyAuthCodePresenter. The account field is set only in obtainAuthCode, so a code must
 * be requested before verification can pass its empty check. On success, the account and code are
 * handed to ResetPassWordFragment, which replaces this one.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.taldatec.abroad.account.presenter.ISendAuthCodeResult;
import com.taldatec.abroad.account.presenter.IVerifyAuthCodeResult;
import com.taldatec.abroad.account.presenter.SendAuthCodePresenter;
import com.taldatec.abroad.account.presenter.VerifyAuthCodePresenter;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.utils.AppUtil;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.widget.ClearEditText;
import com.taldatec.abroad.widget.CounterDownButton;
import com.taldatec.abroad.widget.LKToast;

/**
 * 找回密码(输入帐号、获取验证码、下一步)
 */
public class FindPassWordFragment extends BaseFragment implements View.OnClickListener,
        ISendAuthCodeResult,IVerifyAuthCodeResult {
    private ImageButton mBack;
    private EditText mAccount;
    private ClearEditText mAuthCode;
    private CounterDownButton mGetAuthCode;
    private Button mNext;
    /**
     * Email captured when a code was last requested. verifyAuthCode uses this value rather than
     * the current text, so an address edited after sending is not picked up.
     */
    private String account;
    private String authCode;
    private FragmentManager mFragmentManager;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext,"lksea_account_found_pwd_fragment");
    }

    @Override
    protected void initView(View view) {
        mBack = (ImageButton)view.findViewWithTag("lksea_back");
        mAccount = (EditText)view.findViewWithTag("lksea_account");
        mAuthCode = (ClearEditText)view.findViewWithTag("lksea_captcha");
        mGetAuthCode = (CounterDownButton)view.findViewWithTag("lksea_get_auth_code");
        mNext = (Button)view.findViewWithTag("lksea_next_step");
        mFragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    protected void setListener(View view) {
        mBack.setOnClickListener(this);
        mGetAuthCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String action = (String)view.getTag();
        if(action.equals("lksea_back")){
            onBack();
        }else if (action.equals("lksea_get_auth_code")) {
            // The countdown starts before obtainAuthCode runs its checks, so it runs even when an
            // empty or malformed email stops the request.
            mGetAuthCode.start();
            obtainAuthCode();
        }else if (action.equals("lksea_next_step")){
            verifyAuthCode();
        }
    }

    @Override
    protected void initData() {
        // Expects the creator to have set an arguments Bundle. A missing passportName entry leaves
        // the account field empty.
        Bundle bundle = getArguments();
        String passportName = bundle.getString("passportName")!= null ? bundle.getString
                ("passportName") : "";
        mAccount.setFocusable(true);
		mAccount.setFocusableInTouchMode(true);
		mAccount.requestFocus(KeyEvent.KEYCODE_ENTER);
        mAccount.setText(passportName);
    }

    private void onBack() {
        // With more than one back-stack entry, the previous screen is restored. Otherwise this
        // fragment is popped and the login fragment is shown in its place.
        if (mFragmentManager.getBackStackEntryCount() > 1){
            mFragmentManager.popBackStack();
        }else{
            LKUserLoginFragment loginFragment = new LKUserLoginFragment();
            mFragmentManager.popBackStack();
            mInterface.onReplaceFragment(loginFragment, true);
        }
    }

    /**
     * 获取验证码
     */
    private void obtainAuthCode() {
        account = mAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(mContext, RTools.getString(mContext,"lksea_input_account"), Toast.LENGTH_SHORT).show();
            return;
        }

        if(!AppUtil.isEmail(account)){
            Toast.makeText(mContext,RTools.getString(mContext,"lksea_email_error"),Toast.LENGTH_SHORT).show();
            return;
        }

        // "3" is the value sent for every region other than taiwan and korea.
        String languageType = "3";
        switch (AppEnvironment.getInstance().getRegion()) {
            case taiwan:
                languageType = "2"; // 语言类型：繁体
                break;
            case korea:
                languageType = "5"; // 语言类型：韩语
                break;
        }
        LKLog.d("languageType=" + languageType);
        SendAuthCodePresenter sendAuthCodePresenter = new SendAuthCodePresenter();
        sendAuthCodePresenter.sendAuthCode(languageType, account, this);
    }

    @Override
    public void onSendAuthCodeSuccess(String msg) {
        LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_send_success")),true);
    }

    @Override
    public void onSendAuthCodeFailed(int code, String msg) {
        // Case labels match by value, not position, so -1 still reaches its own branch even though
        // it follows default.
        switch (code) {
            case -1201:
                Toast.makeText(mContext,RTools.getString(mContext,"lksea_user_not_exist"),Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(mContext,RTools.getString(mContext,"lksea_send_auth_code_fail"),Toast.LENGTH_SHORT).show();
                break;
            case -1: // 网络异常
                LKToast.makeText(mContext,RTools.getString(mContext,"lksea_network_error"),Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void verifyAuthCode() {
        authCode = mAuthCode.getText().toString().trim();

        // account stays null until a code has been requested, so pressing next first ends here.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(authCode)) {
            Toast.makeText(mContext, RTools.getString(mContext,"lksea_account_auth_code_not_null"), Toast.LENGTH_SHORT).show();
            return;
        }

        // obtainAuthCode stores account before checking its format, so a rejected address can
        // still be held in the field; this check stops it.
        if(!AppUtil.isEmail(account)){
            String emailError = getString(RTools.getString(mContext,"lksea_email_error"));
            LKToast.showText(mContext,emailError, false);
            return;
        }

        // AppUtil.isVerification decides the accepted code format. The request is sent only when
        // it passes.
        if(!AppUtil.isVerification(authCode)){
            String codeError = getString(RTools.getString(mContext,"lksea_invalid_auth_code"));
            LKToast.showText(mContext,codeError, false);
            return;
        }
        VerifyAuthCodePresenter presenter = new VerifyAuthCodePresenter();
        presenter.verifyAuthCode(account, authCode, this);
    }

    @Override
    public void onVerifyAuthCodeSuccess() {
        // The verified code and email go to the next step under the keys verificationCode and
        // passportName.
        ResetPassWordFragment resetPassWordFragment = new ResetPassWordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("verificationCode", authCode);
        bundle.putString("passportName", account);
        resetPassWordFragment.setArguments(bundle);
        mInterface.onReplaceFragment(resetPassWordFragment, false);
    }

    @Override
    public void onVerifyAuthCodeFailed(int code, String msg) {
        // Both -109 and any unlisted code show the invalid-code message; only -108 is reported as
        // expired.
        switch (code) {
            case -109:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_auth_code_invalid")),false);
                break;
            case -108:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_auth_code_expired")), false);
                break;
            default:
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_auth_code_invalid")), false);
                break;
        }
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }

}
