/*
 * Serves as the user-center home screen. It sets a region-specific logo, then routes taps on
 * close, bind, change password and logout according to the current user's account type from
 * AppEnvironment. Guests can open the bind screen and password accounts can open
 * ModifyPwdFragment, while the other known types only get an explanatory toast. Logout goes
 * through a LeaveDialog whose confirm signs out via LKAccount and closes the activity. The
 * AccessUserInfo read once in initData is reused by every click handler.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.widget.LKToast;
import com.taldatec.abroad.widget.LeaveDialog;

public class UserCenterMainFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton mExitBtn;
    private ImageView mLogo;
    private RelativeLayout mBindEmail;
    private RelativeLayout mModifyPwd;
    private RelativeLayout mLogout;
    /**
     * Set in initData; when it is null, the bind and change-password taps do nothing.
     */
    private AccessUserInfo mAccessUserInfo;
    LeaveDialog dialog;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_usercenter_main");
    }

    @Override
    protected void initView(View view) {
        mExitBtn   = (ImageButton) view.findViewWithTag("lksea_main_close");
        mBindEmail = (RelativeLayout) view.findViewWithTag("lksea_user_center_bind");
        mModifyPwd = (RelativeLayout)view.findViewWithTag("lksea_change_password");
        mLogout    = (RelativeLayout)view.findViewWithTag("lksea_user_center_logout");
        mLogo = (ImageView) view.findViewWithTag("lksea_main_logo");

        // Any region without its own case falls back to the same logo as north_america.
        switch (AppEnvironment.getInstance().getRegion()){
            case north_america:
                mLogo.setImageResource(RTools.getDrawable(mContext,"lksea_account_logo_us"));
                break;
            case taiwan:
                mLogo.setImageResource(RTools.getDrawable(mContext,"lksea_account_logo_tw"));
                break;
            case korea:
                mLogo.setImageResource(RTools.getDrawable(mContext,"lksea_account_logo_korea"));
                break;
            default:
                mLogo.setImageResource(RTools.getDrawable(mContext,"lksea_account_logo_us"));
                break;
        }
    }

    @Override
    protected void setListener(View view) {
        mExitBtn.setOnClickListener(this);
        mBindEmail.setOnClickListener(this);
        mModifyPwd.setOnClickListener(this);
        mLogout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAccessUserInfo = AppEnvironment.getInstance().getAccessUserInfo();
        // account type 1 is a guest account; only guests may bind
        if(mAccessUserInfo != null && mAccessUserInfo.getAccountType()!=1){
            mBindEmail.setVisibility(View.GONE);
        }
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag.equals("lksea_main_close")) {
            // Closing finishes the whole hosting activity, not just this fragment.
            mActivity.finish();
        
        } else if (tag.equals("lksea_user_center_bind")) {
            if(mAccessUserInfo != null){
                if (mAccessUserInfo.getAccountType() == 1){
                    GuestBindLKAndFBFragment fragment =  new GuestBindLKAndFBFragment();
                    mInterface.onReplaceFragment(fragment,true);
                }else {
                    String tisp = getString(RTools.getString(mContext,"lksea_current_not_guest"));
                    LKToast.showText(mContext,tisp);
                }
            }
            
        } else if(tag.equals("lksea_change_password")) {
            if(mAccessUserInfo != null) {
                int accountType = mAccessUserInfo.getAccountType();
                LKLog.i("当前用户的类型："+ accountType);
                // 0: password account, 1: guest, 2: Facebook, 3: Google Play
                switch (accountType){
                    case 0:
                        ModifyPwdFragment fragment = new ModifyPwdFragment();
                        mInterface.onReplaceFragment(fragment,true);
                        break;
                    case 1:
                        LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_guest_not_change_pwd")));
                        break;
                    case 2:
                        LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_fb_modify_pwd")));
                        break;
                    case 3:
                        LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_google_modify_pwd")));
                        break;
                }
            }
        } else if(tag.equals("lksea_user_center_logout")) {
            onLogoutDialog();
        }
    }

    private void onLogoutDialog(){
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                // LKLogout is called before the dialog is dismissed and the activity finished, so
                // it runs while the activity is still alive.
                LKAccount.LKLogout(mActivity);
                dialog.dismiss();
                mActivity.finish();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        // The same LeaveDialog class as the reset-password screen is used here, with only the tip
        // text changed to the logout confirmation.
        String tips = getResources().getString(RTools.getString(mContext,"lksea_sure_cancel_login"));
        dialog.setTips(tips);
        dialog.show();
    }
}
