/*
 * Base for the SDK's activities that fixes the order of setup and reapplies the configured UI
 * language each time the activity starts. Subclasses supply a layout id and three setup hooks.
 * onCreate sets the layout before calling the hooks, so views exist when initView looks them up.
 */
package com.taldatec.abroad.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.taldatec.abroad.LKAccountInfo.LKRegion;
import com.taldatec.abroad.config.AppEnvironment;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {

    protected Activity mActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // A layout id of 0 skips setContentView, which leaves the subclass to build its views in
        // initView.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }

        initView();
        setListener();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs on every start and not only in onCreate, resources loaded afterwards
        // pick up a language changed in AppEnvironment while this activity was stopped.
        switchLanguage();
    }

    /**
     * 设置语言
     */
    protected void switchLanguage() {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

        LKRegion language = AppEnvironment.getInstance().getLanguage();
        // The language must already be set in AppEnvironment, since switching on a null enum
        // throws NullPointerException; any region without its own case falls back to English.
        switch (language) {

            case north_america:
                // The configuration object's locale is set here; resources are updated with it
                // after the switch.
                config.locale = new Locale("en");
                break;
            case taiwan:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case korea:
                config.locale = Locale.KOREA;
                break;
            default:
                config.locale = new Locale("en");
                break;
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * 获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T obtainView(int resid) {
        return (T) findViewById(resid);
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();




}
