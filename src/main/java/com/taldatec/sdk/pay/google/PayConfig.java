/*
 * Payment configuration holding channel details, the prepay and consume URLs, a game id and a
 * fixed platform public key. checkEmptyParams reports whether any of the five required values is
 * empty, and toString renders the fields on one line.
 */
package com.taldatec.sdk.pay.google;

import com.taldatec.sdk.pay.google.utils.StringUtils;

public class PayConfig {

    private String channelId; //not null
    private String channelName; //not null
    private String channelVersion; //version code of channel, not null
    private String prePayUrl; //pay prepare url, not null
    private String consumeUrl; //pay consume url, not null
    /**
     * Assigned here and given no setter, so every instance carries this same value; only
     * getPlatformPublicKey exposes it.
     */
    private String platformPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFQk6/ehj1EJ6mtTvmdD3X7RYm9Rxg84cPzchmc60YBjflMhU35kbE4FUvczdYOKuLPeYJY8iM83KsJcG3mKS2DYcvOtnoosPQ8FAapX/WFgw1NmL9Ub9AKuZV9hZrCjTOUQlkDaBydhPnIchRHuM6TBEv/MrJ1kMiovfh1pudAQIDAQAB";
    /**
     * Not among the fields checkEmptyParams inspects, and not printed by toString.
     */
    private String gameId ;

    public String getGameId() {
        return gameId;
    }

    /**
     * The only setter in this class that returns this, which allows chaining.
     */
    public PayConfig setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public PayConfig() {
    }

    /**
     * Sets every field except the public key, which keeps its default.
     */
    public PayConfig(String channelId, String channelName, String channelVersion, String prePayUrl, String consumeUrl, String gameId) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.prePayUrl = prePayUrl;
        this.consumeUrl = consumeUrl;
        this.gameId = gameId;
    }


    @Override
    public String toString() {
        return "PayConfig{" +
                "channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", channelVersion='" + channelVersion + '\'' +
                ", prePayUrl='" + prePayUrl + '\'' +
                ", consumeUrl='" + consumeUrl + '\'' +
                ", platformPublicKey='" + platformPublicKey + '\'' +
                '}';
    }

    /**
     * 校验请求参数
     */
    public boolean checkEmptyParams(){
        // True means incomplete: it is returned as soon as StringUtils.isEmpty reports any of the
        // five checked fields, so all set but consumeUrl empty gives true.
        return StringUtils.isEmpty(channelId) || StringUtils.isEmpty(channelName) || StringUtils.isEmpty(channelVersion)
                || StringUtils.isEmpty(prePayUrl) || StringUtils.isEmpty(consumeUrl);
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

    public String getPlatformPublicKey() {
        return platformPublicKey;
    }

    public String getPrePayUrl() {
        return prePayUrl;
    }

    public void setPrePayUrl(String prePayUrl) {
        this.prePayUrl = prePayUrl;
    }

    public String getConsumeUrl() {
        return consumeUrl;
    }

    public void setConsumeUrl(String consumeUrl) {
        this.consumeUrl = consumeUrl;
    }
}
