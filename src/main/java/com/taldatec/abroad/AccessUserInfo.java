package com.taldatec.abroad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录后的用户信息
 */
public class AccessUserInfo implements Parcelable {


    private String account;
    private String token;
    private String thirdId;//第三方平台返回的id
    private int accountType;

    public AccessUserInfo(String account, String token, String thirdId, int accountType) {
        this.account = account;
        this.token = token;
        this.thirdId = thirdId;
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.token);
        dest.writeString(this.thirdId);
        dest.writeInt(this.accountType);
    }

    protected AccessUserInfo(Parcel in) {
        this.account = in.readString();
        this.token = in.readString();
        this.thirdId = in.readString();
        this.accountType = in.readInt();
    }

    public static final Creator<AccessUserInfo> CREATOR = new Creator<AccessUserInfo>() {
        @Override
        public AccessUserInfo createFromParcel(Parcel source) {
            return new AccessUserInfo(source);
        }

        @Override
        public AccessUserInfo[] newArray(int size) {
            return new AccessUserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "AccessUserInfo{" +
                "account='" + account + '\'' +
                ", token='" + token + '\'' +
                ", thirdId='" + thirdId + '\'' +
                ", accountType=" + accountType +
                '}';
    }
}
