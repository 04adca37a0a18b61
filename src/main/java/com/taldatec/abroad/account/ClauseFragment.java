/*
 * Shows the terms page. initView finds the close button, web view and logo by view tag. initData
 * picks a logo drawable for the current region and loads AppEnvironment.CLAUSE_URL into the web
 * view. When no URL is configured, it logs a warning and leaves through mInterface.onBackFragment
 * at once. The close button takes the same way back.
 */
package com.taldatec.abroad.account;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.taldatec.abroad.base.BaseFragment;
import com.taldatec.abroad.config.AppEnvironment;
import com.taldatec.abroad.utils.LKLog;
import com.taldatec.abroad.utils.RTools;

/**
 * 用户条款
 */
public class ClauseFragment extends BaseFragment implements View.OnClickListener {
    private WebView  mWebView;
    private ImageView mLogo;
    private ImageButton mClose;

    @Override
    protected int getLayoutId() {
        return RTools.getLayout(mContext,"lksea_account_clause_webview");
    }

    @Override
    protected void initView(View view) {
        mClose = (ImageButton)view.findViewWithTag("lksea_close");
        mWebView = (WebView)view.findViewWithTag("lksea_webview");
        mLogo = (ImageView)view.findViewWithTag("lksea_clause_logo");
    }

    @Override
    protected void initData() {
        // Only taiwan and korea get their own logo. north_america and every region not listed get
        // the US logo through the default branch.
        switch (AppEnvironment.getInstance().getRegion()) {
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
        }

        // Uses mLogo and mWebView, so initView must already have found them by tag.
        if (TextUtils.isEmpty(AppEnvironment.CLAUSE_URL)) {
            LKLog.w("条款地址没有配置.");
            mInterface.onBackFragment();
        } else {
            mWebView.loadUrl(AppEnvironment.CLAUSE_URL);
        }
    }

    @Override
    protected void setListener(View view) {
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, so this is the one case handled.
        if (view.getTag().equals("lksea_close")) {
            mInterface.onBackFragment();
        }
    }

    @Override
    protected Dialog showDialog() {
        return null;
    }

}
