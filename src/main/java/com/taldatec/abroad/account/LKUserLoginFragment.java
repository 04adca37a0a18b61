/*
 * Shows the email-and-password login screen. Setup picks a region logo, then loads the last-used
 * account and the saved account history from the database on a worker thread. The last-used
 * account is handed back through mHandler so mCallback can fill the name and password fields. The
 * user can pick or delete a saved account from a drop-down popup, open password recovery or
 * registration, or submit. Submitting validates the input and passes a UserInfo to LoginPresenter,
 * which replies through onLoginSuccess or onLoginFailed. Success records the login state, notifies
 * LKAccount.mAccountListener and finishes the activity.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccount;
import com.taldatec.abroad.account.adapter.AccountAdapter;
import com.taldatec.abroad.account.presenter.ILoginResult;
import com.taldatec.abroad.account.presenter.LoginPresenter;
import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.db.DBUtil;
import com.taldatec.abroad.db.UserInfo;
import com.taldatec.abroad.utils.AppUtil;
import com.taldatec.abroad.utils.RTools;
import com.taldatec.abroad.utils.SafeHandler;
import com.taldatec.abroad.utils.SharedPrefUtil;
import com.taltevel.helper.utils.ThreadPoolManager;
import com.taldatec.abroad.widget.LKToast;
import com.taldatec.abroad.widget.LeaveDialog;
import com.taldatec.abroad.widget.LogoView;

import java.util.ArrayList;

/**
 * 完整版的账号登录类
 */
public class LKUserLoginFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ILoginResult {

    /**
     * Message code the worker thread in initData uses to tell mCallback that a last-used account
     * was found.
     */
    private static final int SUCCESS = 1;

    /**
     * 返回按钮
     */
    private ImageButton mBack;
    /**
     * 关闭按钮
     */
    private ImageButton mClose;
    /**
     * LOGO
     */
    private LogoView mLogo;
    /**
     * 账号列表布局
     */
    private LinearLayout mAccountLayout;
    /**
     * 账号输入框
     */
    private EditText mLoginName;
    /**
     * 账号列表下拉按钮
     */
    private ImageButton mDown;
    /**
     * 密码输入框
     */
    private EditText mLoginPwd;
    /**
     * 找回密码
     */
    private TextView mfoundPwd;
    /**
     * 注册 按钮
     */
    private Button mRegister;
    /**
     * 进入游戏 按钮
     */
    private Button mEnterGame;

    /**
     * fragment管理者
     */
    private FragmentManager mFragmentManager;
    /**
     * 上次登录的账号
     */
    private UserInfo mUserInfo;
    /**
     * 登录历史记录
     */
    private ArrayList<UserInfo> mUserInfos;
    /**
     * 账号列表适配器
     */
    private AccountAdapter mAdapter;
    /**
     * 登录业务类
     */
    private LoginPresenter mLoginPresenter;

    /**
     * 用于显示更多账号的PopWindow
     */
    private PopupWindow pop;
    /**
     * Built with mCallback in initView; initData posts to it, so it must exist before initData
     * runs.
     */
    private SafeHandler mHandler;
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // The loaded record becomes mUserInfo, so a later login updates this same
                    // object; login only creates a new UserInfo when this is still null.
                    mUserInfo = (UserInfo) msg.obj;
                    mLoginName.setText(mUserInfo.getAccount());
                    mLoginPwd.setText(mUserInfo.getPassword());
                    break;
            }
            return true;
        }
    };
    /**
     * Trimmed copies of the two input fields, refreshed on every login attempt.
     */
    private String account;
    private String password;
    /**
     * Kept as a field because the listener passed to the dialog's own constructor must dismiss it;
     * by the time a button fires, the field has been assigned.
     */
    LeaveDialog dialog = null;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext, "lksea_account_login_fragment");
    }

    @Override
    protected void initView(View view) {
        // Views are found by tag rather than by id, and onClick dispatches on the same tag
        // strings, so a tag renamed in the layout must be renamed in both places.
        mBack = view.findViewWithTag("lksea_back");
        mClose = view.findViewWithTag("lksea_close");
        mLogo = view.findViewWithTag("lksea_logo");
        mAccountLayout = view.findViewWithTag("lksea_account_layout");
        mLoginName = view.findViewWithTag("lksea_account");
        mDown = view.findViewWithTag("lksea_down_arrow");
        mLoginPwd = view.findViewWithTag("lksea_pwd");
        mfoundPwd = view.findViewWithTag("lksea_find_pwd");
        mRegister = view.findViewWithTag("lksea_quick_register");
        mEnterGame = view.findViewWithTag("lksea_enter_game");

        // North America and every region not listed fall back to the US logo.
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

        // Requires the fragment to be attached; onBack uses this manager to pop the back stack.
        mFragmentManager = getActivity().getSupportFragmentManager();
        mHandler = new SafeHandler(mCallback);
    }

    @Override
    protected void setListener(View view) {
        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mDown.setOnClickListener(this);
        mfoundPwd.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mEnterGame.setOnClickListener(this);
        mLogo.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //找回密码的TextView设置为下划线
        mfoundPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags replaces all paint flags with the underline bit alone, so anti-aliasing has to
        // be switched back on afterwards.
        mfoundPwd.getPaint().setAntiAlias(true);//抗锯齿
        mLoginPresenter = new LoginPresenter();
        //获取上次登录的账号
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a message is sent only when a record exists, so with an
                // empty database the fields stay blank.
                UserInfo info = DBUtil.getInstance().queryLastTimeUserByLK();
                if (info != null) {
                    Message message = Message.obtain();
                    message.obj = info;
                    message.what = SUCCESS;
                    mHandler.sendMessage(message);
                }
                // Assigned directly from the worker thread; until it is set, mUserInfos is null
                // and the drop-down arrow shows nothing.
                mUserInfos = DBUtil.getInstance().queryAllLKUserHistory();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every view given this listener carries a String tag, which the cast relies on.
        String tag = (String) v.getTag();
        if (tag.equals("lksea_back")) {
            this.onBack();
        } else if (tag.equals("lksea_logo")) {
            // A logo tap only installs the fast-click listener on LogoView; what that listener
            // does lies outside this class.
            mLogo.setClickFastListener(mOnClickFastListener);
        } else if (tag.equals("lksea_close")) {
            this.onClose();
        } else if (tag.equals("lksea_down_arrow")) {
            showMoreAccount();
        } else if (tag.equals("lksea_find_pwd")) {
            findPassword();
        } else if (tag.equals("lksea_quick_register")) {
            EmailRegistFragment fragment = new EmailRegistFragment();
            mInterface.onReplaceFragment(fragment, true);
        } else if (tag.equals("lksea_enter_game")) {
            login();
        }
    }

    private void onBack() {
        LoginMainFragment fragment = new LoginMainFragment();

        // Pops the back stack, then shows a fresh LoginMainFragment; it keeps the default login
        // type 7, so all four login options appear and none starts by itself.
        mFragmentManager.popBackStack();

        mInterface.onReplaceFragment(fragment, true);
    }


    private void onClose() {
        // Confirming reports a cancelled login to the global listener before closing the activity;
        // cancelling only closes the dialog.
        dialog = new LeaveDialog(mContext, new LeaveDialog.OnLeaveListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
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
     * 显示更多账号(PopWindow)
     */
    private void showMoreAccount() {
        // Both null (history not loaded yet) and an empty history skip the popup.
        if (mUserInfos != null && mUserInfos.size() != 0) {
            mAdapter = new AccountAdapter(mContext, mUserInfos);
            ListView lstv = new ListView(mContext);
            lstv.setOnItemClickListener(this);
            lstv.setDividerHeight(1);
            lstv.setDivider(new ColorDrawable(Color.BLACK));
            lstv.setAdapter(mAdapter);
            // The popup is as wide as the account row and 60 pixels taller than it; for a
            // 120-pixel row it is 180 pixels high. Passing true makes it focusable so it takes the
            // taps.
            pop = new PopupWindow(lstv, mAccountLayout.getWidth(),
                    mAccountLayout.getHeight() + 60, true);
            pop.setOutsideTouchable(true);
            int backgroundColor = Color.rgb(255, 250, 240);
            ColorDrawable backgroundDrawable = new ColorDrawable(backgroundColor);
            // A background drawable is set together with outside-touchable so that tapping outside
            // the list dismisses the popup.
            pop.setBackgroundDrawable(backgroundDrawable);
            pop.showAsDropDown(mAccountLayout, 0, 0);
            mAdapter.setListener(new AccountAdapter.OnDeleteListener() {
                @Override
                public void onDeleteItem(final int position) {
                    if (mUserInfos != null) {
                        // The row is taken by adapter position, removed from the in-memory
                        // history, deleted from local storage by the presenter, and the list is
                        // then redrawn.
                        UserInfo userInfo = mUserInfos.get(position);
                        mUserInfos.remove(userInfo);
                        mLoginPresenter.deleteLocalAccount(userInfo);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen entry replaces mUserInfo, so the next login reuses that record rather than
        // the last-used one.
        mUserInfo = mUserInfos.get(position);
        if (null != mUserInfo) {
            mLoginName.setText(mUserInfo.getAccount());
            mLoginPwd.setText(mUserInfo.getPassword());
            pop.dismiss();
        }
    }

    /**
     * 找回密码
     */
    private void findPassword() {
        // The emptiness and email checks use the raw text, while the argument handed on below is
        // the trimmed text.
        String accountName = mLoginName.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_input_account")), false);
            return;
        } else if (!AppUtil.isEmail(accountName)) {
            LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_email_error")), false);
            return;
        }
        FindPassWordFragment fragment = new FindPassWordFragment();
        String passportName = mLoginName.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putString("passportName", passportName);
        fragment.setArguments(bundle);
        // The typed account is passed as the "passportName" argument so the recovery screen can
        // use it.
        mInterface.onReplaceFragment(fragment, false);
    }

    /**
     * 登录方法
     */
    private void login() {
        // Checks run in order and stop at the first failure: empty fields, then email format, then
        // the password rule, each with its own toast.
        account = mLoginName.getText().toString().trim();
        password = mLoginPwd.getText().toString().trim();
        //非空验证及判断格式是否正确
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_account_pwd_not_empty")), false);
            return;
        } else if (!AppUtil.isEmail(account)) {
            LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_email_incorrect")), false);
            return;
        } else if (AppUtil.isPwd(mContext, password) != null) {
            LKToast.showText(mContext, getString(RTools.getString(mContext, "lksea_pwd_incorrect")), false);
            return;
        }
        if (null == mUserInfo) {
            mUserInfo = new UserInfo();
        }
        mUserInfo.setAccount(account);
        mUserInfo.setPassword(password);
        // The type is set to 0 whatever the reused record held before it goes to the presenter.
        mUserInfo.setType(0);
        mLoginPresenter.doLogin(mUserInfo, this);
    }

    @Override
    public void onLoginSuccess(AccessUserInfo accessUserInfo) {
        // Stores the session in AppEnvironment and sets the "autoLogin" preference before the
        // caller is notified and the activity closes.
        AppEnvironment.getInstance().setLogin(true);
        AppEnvironment.getInstance().setAccessUserInfo(accessUserInfo);
        SharedPrefUtil.putBoolean(mContext, "autoLogin", true);
        Toast.makeText(mContext, RTools.getString(mContext, "lksea_login_success"), Toast.LENGTH_SHORT).show();
        if (LKAccount.mAccountListener != null) {
            LKAccount.mAccountListener.onLoginSuccess(accessUserInfo);
        }
        mActivity.finish();
    }

    @Override
    public void onLoginFailed(int resultCode, String errMsg) {
        // Code -1402 shows the wrong-password text, -1201 the unknown-user text, and any other
        // code a generic failure; the listener gets the raw message either way, and the screen
        // stays open for another try.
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
    protected Dialog showDialog() {
        return null;
    }


}
