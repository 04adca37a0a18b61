/*
 * Mutable record of one locally saved account: getters and setters over six fields, with a
 * toString for logs.
 */
package com.taldatec.abroad.db;

/**
 * 本地保存的账号 (table accounts); type: 0 email, 1 guest, 2 Facebook, 3 Google
 */
public class UserInfo {
    private int id;
    private String account;
    private String password;
    /**
     * Account kind, one of the codes in the class comment; nothing in this class checks that the
     * value is in that range.
     */
    private int type;
    private int bindEmail;
    /**
     * Kept as a long exactly as given; this class fixes no unit for it.
     */
    private long lastLoginTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(int bindEmail) {
        this.bindEmail = bindEmail;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public String toString() {
        // Prints every field except password, so logging a record does not show the password.
        return "UserInfo{id=" + id + ", account='" + account + "', type=" + type + ", bindEmail=" + bindEmail
                + ", lastLoginTime=" + lastLoginTime + "}";
    }
}
