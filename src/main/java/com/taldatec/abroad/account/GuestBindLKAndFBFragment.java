/*
 * Lets a guest user convert to a regular account, either by opening GuestRegularFragment or by
 * linking Facebook through GuestConvertThirdPresenter. The presenter reports back through
 * IBindResult. Success saves the login in AppEnvironment, turns on auto-login, notifies
 * LKAccount.mAccountListener and finishes the activity. Failure shows a toast chosen by the error
 * code and forwards both code and message. Closing asks for confirmation before leaving.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.LKAccountInfo;
import com.taldatec.abroad.account.presenter.GuestConvertThirdPresenter;
import com.taldatec.abroad.account.presenter.IBindResult;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.facebook.utils.FBClient;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taldatec.abroad.widget.LKToast;
import com.taldatec.abroad.widget.LeaveDialog;

public class GuestBindLKAndFBFragment extends BaseFragment implements View.OnClickListener, IBindResult {
    private ImageButton mBack;
    private RelativeLayout mBtLk;
    private RelativeLayout mBtFb;
    LeaveDialog dialog = null;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_account_bind_fragment");
    }

    @Override
    protected void initView(View view) {
        mBack = (ImageButton) view.findViewWithTag("lksea_main_close");
        mBtLk = (RelativeLayout) view.findViewWithTag("lksea_main_account_login");
        mBtFb = (RelativeLayout) view.findViewWithTag("lksea_main_facebook");
    }

    @Override
    protected void initData() {
        if (AppEnvironment.getInstance().getRegion() == LKAccountInfo.LKRegion.korea) {
        }
    }

    @Override
    protected void setListener(View view) {
        mBack.setOnClickListener(this);
        mBtFb.setOnClickListener(this);
        mBtLk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String action = (String) view.getTag();
        if (action.equals("lksea_main_close")) {
            showLeaveDialog();
        } else if (action.equals("lksea_main_account_login")) {
            GuestRegularFragment guestRegular = new GuestRegularFragment();
            mInterface.onReplaceFragment(guestRegular, true);
        } else if (action.equals("lksea_main_facebook")) {
            // The Facebook client is set up with the current activity just before the conversion
            // request, which gets the same activity.
            FBClient.getInstance().init(mActivity);
            GuestConvertThirdPresenter presenter = new GuestConvertThirdPresenter();
            presenter.doGuestConvertToFB(mActivity, this);

        }
    }

    private void showLeaveDialog() {
        // The dialog field is read inside the listener, so it is assigned before show is called.
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                // Goes back before dismissing, and only on confirm. Cancel just closes the dialog
                // and keeps the user on this screen.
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


    @Override
    protected Dialog showDialog() {
        return null;
    }


    @Override
    public void onBindSuccess(AccessUserInfo userInfo) {
        // 保存登录信息
        AppEnvironment.getInstance().setLogin(true);
        // Same persistence order as a normal login: login flag, user info, then the autoLogin
        // preference, all before the listener's onBindSuccess.
        AppEnvironment.getInstance().setAccessUserInfo(userInfo);
        SharedPrefUtil.putBoolean(mContext, "autoLogin", true);
        Toast.makeText(mContext, RTools.getString(mContext, "lksea_login_success"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onBindSuccess(userInfo);
        }
        // Finishing the activity ends the conversion flow once the account is bound.
        mActivity.finish();
    }

    @Override
    public void onBindFailed(int code, String msg) {
        // -1407 shows the already-registered message, -1 the bind-failure message, and any other
        // code the generic login failure text. Unlike email registration, the listener gets both
        // code and msg.
        switch (code) {
            case -1407:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_account_registered")), false);
                break;
            case -1:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_bind_fail")), false);
                break;
            default:
                LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_login_failed")), false);
                break;
        }
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onBindFailed(code, msg);
        }
    }

}
