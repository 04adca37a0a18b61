package com.taltevel.helper;

import android.content.Context;

import com.taltevel.helper.model.InitParams;

/**
 * The game's Application: the base's logger set-up, plus the context for the config lookups and the start-up
 * settings read from lk_abroad.cfg.
 */
public class OKApplication extends BaseApplication {
    private static Context mContext;
    private InitParams initParams;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate runs, so getContext works from the earliest start-up code. It is
        // null until then.
        mContext = base;
    }

    /**
     * Read once and cached. Changes made to the returned object hold for the rest of the process.
     */
    public InitParams getInitParams() {
        if (initParams == null) {
            initParams = PropertyUtils.getInitParams(this);
        }
        return initParams;
    }
}
