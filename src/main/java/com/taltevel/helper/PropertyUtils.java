/*
 * Reads settings from the lk_abroad.cfg asset, in Java Properties format. getCfgByKey returns one
 * raw value, using the context held by OKApplication. getInitParams builds an InitParams from a
 * fixed set of keys, using the caller's context. Each call opens and parses the file again;
 * nothing is cached.
 */
package com.taltevel.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taltevel.helper.model.InitParams;

import java.io.IOException;
import java.util.Properties;

public class PropertyUtils {
    private static final String cfg_file_name = "lk_abroad.cfg";

    public static String getCfgByKey(String key) {

        String result = "";

        if (TextUtils.isEmpty(result)) {
            Properties properties = new Properties();
            try {
                // If the file cannot be opened, the Properties stay empty and the lookup below
                // returns null.
                properties.load(OKApplication.getContext().getAssets().open(cfg_file_name));
            } catch (IOException e) {
                Log.i("LK", "not find " + cfg_file_name);
                e.printStackTrace();
            }
            try {
                // A missing key gives null, not ""; "" comes back only when the lookup itself
                // throws.
                result = properties.getProperty(key);
            } catch (Exception e) {
                Log.i("LK", "Exception: not find " + key + " on " + cfg_file_name + " file !");
            }
        }

        return result;
    }

    public static InitParams getInitParams(Context context) {
        InitParams initParams = null;
        Properties properties = new Properties();

        String debug = "";
        try {
            properties.load(context.getAssets().open(cfg_file_name));

            debug = properties.getProperty("debug");

            // A missing or empty debug key leaves initParams null, as does any exception while
            // loading, so callers can receive null.
            if (!TextUtils.isEmpty(debug)) {
                // Only the exact text "true" selects the debug URLs; "TRUE" or "yes", for example,
                // gives a release config.
                boolean mDebug = Boolean.valueOf(debug.equals("true"));
                if (mDebug) {
                    initParams = new InitParams(mDebug, properties.getProperty("login.url.debug"), properties.getProperty("pay.url.debug"));
                } else {
                    initParams = new InitParams(mDebug, properties.getProperty("login.url"), properties.getProperty("pay.url"));
                }
                initParams.setGameId(properties.getProperty("gameId"));
                initParams.setChannelId(properties.getProperty("channelId"));
                initParams.setChannelName(properties.getProperty("channelName"));
                initParams.setChannelVersion(properties.getProperty("channelVersion"));
                initParams.setLanguage(properties.getProperty("language"));
                initParams.setAdjustToken(properties.getProperty("adjust.token"));
                initParams.setShowProgress(properties.getProperty("showProgress"));
            }

        } catch (Exception e) {
            Log.e("LK", "getInitParams by " + cfg_file_name + "|exception:" + e.getMessage());
        }
        return initParams;
    }

}
