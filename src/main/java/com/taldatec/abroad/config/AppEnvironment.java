/*
 * Holds the SDK's process-wide settings in one lazily created instance: game id, region, language,
 * Google and Facebook ids, login state and the current user. initEnvironment copies them from an
 * LKAccountInfo and also writes the static BASE_URL and CLAUSE_URL. Contants concatenates BASE_URL
 * into its endpoint strings, so initEnvironment must run before Contants is first used. Most
 * setters return the instance so calls can be chained.
 */
package com.taldatec.abroad.config;

import com.taldatec.abroad.AccessUserInfo;
import com.taldatec.abroad.LKAccountInfo;
import com.taldatec.abroad.LKAccountInfo.LKRegion;

public class AppEnvironment {

    private static AppEnvironment instance;

    /**
     * Static, although initEnvironment writes it through the instance; it is an empty string until
     * then.
     */
    public static String BASE_URL = "";
    public static String CLAUSE_URL = "";

    private LKRegion region;
    private LKRegion language;

    private boolean isLogin = false;
    private String googleId = "";
    private String gameId;
    /**
     * Not set by initEnvironment; it stays empty until setFacebookAppId is called.
     */
    private String facebookAppId = "";

    private boolean isUseGoogleGame = false;

    private AccessUserInfo accessUserInfo;

    private AppEnvironment() {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AppEnvironment getInstance() {
        if (instance == null) {
            instance = new AppEnvironment();
        }

        return instance;
    }

    public void initEnvironment(LKAccountInfo mBuilderInfo) {
        this.gameId = mBuilderInfo.getGameId();
        this.isUseGoogleGame = mBuilderInfo.isUseGoogleGame();
        this.googleId = mBuilderInfo.getGoogleAppId();
        // Language and region both come from getRegion, so they start equal and differ only after
        // setLanguage or setRegion.
        this.language = mBuilderInfo.getRegion();
        this.region = mBuilderInfo.getRegion();
        this.BASE_URL = mBuilderInfo.getBaseUrl();
        this.CLAUSE_URL = mBuilderInfo.getClauseUrl();
    }
    public boolean isUseGoogleGame() {
        return isUseGoogleGame;
    }

    public void setAccessUserInfo(AccessUserInfo accessUserInfo) {
        this.accessUserInfo = accessUserInfo;
    }

    public AccessUserInfo getAccessUserInfo() {
        return accessUserInfo;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public AppEnvironment setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public LKRegion getRegion() {
        return region;
    }

    public AppEnvironment setRegion(LKRegion region) {
        this.region = region;
        return this;
    }

    public LKRegion getLanguage() {
        return language;
    }

    public AppEnvironment setLanguage(LKRegion language) {
        this.language = language;
        return this;
    }

    public AppEnvironment setUseGoogleGame(boolean useGoogleGame) {
        isUseGoogleGame = useGoogleGame;
        return this;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public AppEnvironment setGoogleId(String googleId) {
        this.googleId = googleId;
        return this;
    }

    public String getGoogleId() {
        return googleId;
    }

    public AppEnvironment setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }
}
