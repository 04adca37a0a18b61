/*
 * Callbacks from the account system to the game for init, login, logout, quit and bind results;
 * bind failures also carry a code.
 */
package com.taldatec.abroad;

/**
 * 账号系统回调给游戏
 */
public interface LKAccountListener {
    void onInitFinish();

    void onLoginSuccess(AccessUserInfo userInfo);

    void onLoginFailed(String error);

    void onLoginCancel();

    void onLogoutFinsih();

    void onQuitFinish();

    void onBindSuccess(AccessUserInfo userInfo);

    void onBindFailed(int errorCode, String error);
}
