package com.taltevel.helper.model;

/**
 * Login request handed to the login-before hooks; the type says how the player signs in.
 */
public class LoginParams {
    private LoginType loginType;

    /**
     * The type is not checked, so null is stored as given.
     */
    public LoginParams(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        return "LoginParams [loginType=" + loginType + "]";
    }

    /**
     * COMMON is the only login type.
     */
    public enum LoginType {
        COMMON
    }
}
