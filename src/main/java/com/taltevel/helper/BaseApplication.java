/*
 * Application subclass that sets up the Logger as soon as a base context is attached, then
 * publishes itself through a static accessor once onCreate runs.
 */
package com.taltevel.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.taltevel.helper.utils.Logger;

public class BaseApplication extends Application {
    private static BaseApplication mBaseApplication;
    private boolean mCrashHandlerInit;
    /**
     * Returns null until onCreate has stored the instance, including during attachBaseContext.
     */
    public static final BaseApplication getBaseApplication() {
        return mBaseApplication;
    }

    public BaseApplication() {
       mCrashHandlerInit = false;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("BaseApplication onCreate !");
        mBaseApplication = this;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the Logger already has its context when
        // onCreate logs.
        Logger.init(base);
    }

}
