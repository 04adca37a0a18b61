/*
 * Plain holder for the channel, URL and public-key settings of a payment setup; every setter
 * returns the bean so calls can be chained.
 */
package com.taldatec.sdk.pay.google;

public class GooglePayInitBean {
    private String channelId;
    private String channelName;
    private String channelVersion; //version code of channel
    private String prePayUrl; //pay prepare url
    private String consumeUrl; //pay consume url
    private String googlePubKey;

    public String getConsumeUrl() {
        return consumeUrl;
    }

    /**
     * Unlike PayConfig's channel and URL setters, these return this, for example new
     * GooglePayInitBean().setChannelId(id).setConsumeUrl(url).
     */
    public GooglePayInitBean setConsumeUrl(String consumeUrl) {
        this.consumeUrl = consumeUrl;
        return this;
    }

    public String getPrePayUrl() {
        return prePayUrl;
    }

    public GooglePayInitBean setPrePayUrl(String prePayUrl) {
        this.prePayUrl = prePayUrl;
        return this;
    }

    public String getGooglePubKey() {
        return googlePubKey;
    }

    public GooglePayInitBean setGooglePubKey(String googlePubKey) {
        this.googlePubKey = googlePubKey;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public GooglePayInitBean setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelName() {
        return channelName;
    }

    public GooglePayInitBean setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public GooglePayInitBean setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
        return this;
    }
}
