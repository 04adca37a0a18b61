/*
 * Lets a signed-in user change their password. The account name comes from AppEnvironment, and the
 * stored UserInfo for that account is loaded from the local database on a worker thread. The
 * confirm button runs four local checks before handing the change to ModifyPwdPresenter. The
 * presenter reports back through the IModifyPwdResult callbacks: failure shows a toast, while
 * success clears the autoLogin preference and returns to the previous fragment. The worker thread
 * writes mCurrentUser, which the click handler later reads on the UI thread.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taldatec.abroad.account.presenter.IModifyPwdResult;
import com.taldatec.abroad.account.presenter.ModifyPwdPresenter;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.utils.AppUtil;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taldatec.abroad.widget.ClearEditText;
import com.taldatec.abroad.widget.LKToast;

public class ModifyPwdFragment extends BaseFragment implements View.OnClickListener, IModifyPwdResult {

    private ImageButton mBackBtn;
    private Button      mConfirmBtn;

    private ClearEditText mConfirmNewPwd;
    private ClearEditText mNewPwd;
    private ClearEditText mOldPwd;

    private TextView mNickName;
    /**
     * Filled by the background query in initData; stays null until that query returns, or if it
     * finds no row for the account.
     */
    private UserInfo mCurrentUser;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_usercenter_modify_pwd");
    }

    @Override
    protected void initView(View view) {
        // Views are found by tag strings, and onClick dispatches on the same tags, so a tag
        // renamed in the layout must be renamed in both places.
        mBackBtn      = (ImageButton) view.findViewWithTag("modify_pwd_back");
        mConfirmBtn   = (Button) view.findViewWithTag("confirm_modify_pwd");
        mOldPwd       = (ClearEditText) view.findViewWithTag("modify_old_password");
        mNewPwd       = (ClearEditText) view.findViewWithTag("modify_new_password");
        mConfirmNewPwd = (ClearEditText) view.findViewWithTag("confirm_password");
        mNickName     = (TextView) view.findViewWithTag("nick_name");
    }

    @Override
    protected void initData() {
        // The account name is shown at once; only the database lookup is moved off the UI thread.
        final String currentAccount = AppEnvironment.getInstance().getAccessUserInfo().getAccount();
        mNickName.setText(currentAccount);
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                mCurrentUser = DBUtil.getInstance().queryByPassport(currentAccount);
            }
        });
    }

    @Override
    protected void setListener(View view) {
        mBackBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if (tag.equals("modify_pwd_back")) {
            mInterface.onBackFragment();
        } else if (tag.equals("confirm_modify_pwd")) {

            String oldPwd = mOldPwd.getText().toString().trim();
            String newPwd = mNewPwd.getText().toString().trim();
            String confirmPwd = mConfirmNewPwd.getText().toString().trim();

            // The old password is compared with the stored one only once the user record has
            // loaded; while mCurrentUser is null this check is skipped and the entry goes on to
            // the next checks.
            if(mCurrentUser != null && !oldPwd.equals(mCurrentUser.getPassword())) {
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_old_password_wrong")),false);
                return;
            }
            // A null result from AppUtil.isPwd means the password meets the rule, so any non-null
            // result rejects it.
            if(AppUtil.isPwd(mContext,newPwd) != null) {
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_password_rule")),false);
                return;
            }
            if(!newPwd.equals(confirmPwd)) {
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_twice_pwd_incorrect")),false);
                return;
            }
            // Checked last: if both new fields equal the old entry and pass the rule, only this
            // check rejects them.
            if(oldPwd.equals(newPwd)) {
                LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_old_and_new_pwd_not_same")),false);
                return;
            }

            ModifyPwdPresenter presenter = new ModifyPwdPresenter();
            // mCurrentUser is passed as it stands, so it can be null here; the result comes back
            // through onModifyFailed or onModifySuccess on this fragment.
            presenter.doModifyPassWord(mCurrentUser,oldPwd,newPwd,this);
        }
    }

    @Override
    public void onModifyFailed(int code, String msg) {
        // The code and message only go to the log; the user sees a generic failure text.
        LKLog.d("code:" + code + " ," + msg);
        LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_modify_failed")),false);
    }

    @Override
    public void onModifySuccess(UserInfo userInfo) {
        // Stores false under the autoLogin key in shared preferences before the success toast and
        // the return to the previous screen.
        SharedPrefUtil.putBoolean(mContext,"autoLogin", false);
        LKToast.showText(mContext,getString(RTools.getString(mContext,"lksea_modify_success")),true);
        mInterface.onBackFragment();
    }
}
