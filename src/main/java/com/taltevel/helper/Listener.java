/*
 * Callback interfaces, grouped in one holder class, through which results are reported:
 * BaseInterface's login, pay, exit and logout methods each take one of them, and InitListener
 * carries init, logout and account-switch outcomes.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

public class Listener {

    /**
     * 方法说明：初始化监听器
     */
    public interface InitListener {
        void onInitSuccess();
        /**
         * Both onInitSuccess overloads are abstract, so an implementer must supply both.
         */
        void onInitSuccess(InitInfo initInfo);
        void onInitFailed(String message);
        void onLogoutSuccess();
        void onSwitchAccountSuccess(AuthInfo authInfo);
        void onSwitchAccountFailed(String message);
    }

    /**
     * 方法说明：登录监听器
     */
    public interface LoginListener {
        void onLoginSuccess(AuthInfo authInfo);

        void onloginFailed(String message);

        void onLoginCancel();
    }

    /**
     * 方法说明：支付监听器
     */
    public interface PayListener {
        void onPaySuccess(PayInfo payInfo);

        void onPayFailed(String message);

        void onPayCancel();

        /**
         * onPayCancel is overloaded too; this variant carries an order_id, the other carries
         * nothing.
         */
        void onPayCancel(String order_id);
    }

    /**
     * 方法说明：注销监听器
     */
    public interface LogoutListener {
        void onLogoutSuccess();
    }

    /**
     * 方法说明：退出游戏监听器
     */
    public interface ExitListener {
        void onExitSuccess();
        void onExitCancel();
    }

}
