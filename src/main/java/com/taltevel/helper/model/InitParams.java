/*
 * Parcelable holder for initialisation settings: debug flag, login and pay URLs, game and channel
 * ids, channel name and version, language, an adjust token and a showProgress string. A caller
 * fills it through the three-argument or empty constructor and the setters, and it travels through
 * a Parcel by writeToParcel and CREATOR. The nullable Boolean debug is packed into one byte so
 * that null, true and false all survive the round trip.
 */
package com.taltevel.helper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InitParams implements Parcelable {
    /**
     * No initialisers: every field is null until a constructor or setter assigns it.
     */
    private String adjustToken;
    private String channelId;
    private String channelVersion;
    private String gameId;
    private Boolean debug;
    private String loginUrl;
    private String channelName;
    private String payUrl;
    private String language;
    private String showProgress;

    /**
     * Sets only debug and the two URLs; the other seven fields stay null.
     */
    public InitParams(Boolean debug, String loginUrl, String payUrl) {
        this.debug = debug;
        this.loginUrl = loginUrl;
        this.payUrl = payUrl;
    }

    /**
     * Leaves every field null so the setters can fill them one by one.
     */
    public InitParams() {}

    /**
     * Decodes the debug byte written by writeToParcel: 0 gives null, 1 gives true, any other value
     * gives false, so a written 2 comes back false. The strings follow in the same order they are
     * written, which is not their declaration order.
     */
    protected InitParams(Parcel in) {
        byte tmpDebug = in.readByte();
        debug = tmpDebug == 0 ? null : tmpDebug == 1;
        loginUrl = in.readString();
        payUrl = in.readString();
        gameId = in.readString();
        channelId = in.readString();
        channelName = in.readString();
        channelVersion = in.readString();
        language = in.readString();
        adjustToken = in.readString();
        showProgress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes debug as null to 0, true to 1, false to 2; for example a debug of Boolean.FALSE
        // writes 2, which the reader maps back to false.
        dest.writeByte((byte) (debug == null ? 0 : debug ? 1 : 2));
        dest.writeString(loginUrl);
        dest.writeString(payUrl);
        dest.writeString(gameId);
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(channelVersion);
        dest.writeString(language);
        dest.writeString(adjustToken);
        dest.writeString(showProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this field by name to rebuild InitParams from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<InitParams> CREATOR = new Creator<InitParams>() {
        @Override
        public InitParams createFromParcel(Parcel in) {
            return new InitParams(in);
        }

        @Override
        public InitParams[] newArray(int size) {
            return new InitParams[size];
        }
    };

    public Boolean getDebug() {
        return debug;
    }

    public void setDebug(Boolean debug) {
        this.debug = debug;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAdjustToken() {
        return adjustToken;
    }

    public void setAdjustToken(String adjustToken) {
        this.adjustToken = adjustToken;
    }

    public String getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(String showProgress) {
        this.showProgress = showProgress;
    }
}
