package com.taltevel.helper;

import android.text.TextUtils;

import com.taldatec.abroad.utils.RSAUtil;
import com.taltevel.constant.Constant;
import com.taltevel.helper.utils.Logger;

/**
 * Hands the platform's public key from lk_abroad.cfg to the account SDK, which encrypts its requests with it.
 */
public class RSAUtils {

    /**
     * A missing or empty key only logs a warning and returns. Nothing is thrown, and the account
     * SDK gets no key.
     */
    public static void loadPublicKey() {
        String key = PropertyUtils.getCfgByKey(Constant.PLATFORM_PUBLIC_KEY);
        if (TextUtils.isEmpty(key)) {
            Logger.w(Constant.PLATFORM_PUBLIC_KEY + " is missing in " + Constant.CONFIG_FILE);
            return;
        }
        RSAUtil.loadPublicKey(key);
    }
}
