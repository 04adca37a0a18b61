/*
 * Three payment callbacks: one before payment with its parameters, one on success with the pay
 * info, one on failure with a message.
 */
package com.taltevel.helper.expand.hook;

import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.PayParams;

public class PayHook {

    public static interface PayBeforeHook {
        public void onPayBefore(PayParams payParams);
    }

    public static interface PaySuccessHook {
        public void onPaySuccess(PayInfo payInfo);
    }

    public static interface PayFailedHook {
        public void onPayFailed(String message);
    }
}
