package com.taldatec.abroad;

public class LKAccountInfo {

    private String gameId;
    private LKRegion region;
    private String baseUrl;
    private String clauseUrl;

    private boolean isUseGoogleGame;
    private String googleAppId;

    public String getGameId() {
        return gameId;
    }

    public LKAccountInfo setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public LKAccountInfo setRegion(LKRegion region) {
        this.region = region;
        return this;
    }

    public LKRegion getRegion() {
        return region;
    }

    public enum LKRegion {
        north_america,/*北美*/
        sea_region,/*东南亚*/
        taiwan,/*台湾*/
        korea
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public LKAccountInfo setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public String getClauseUrl() {
        return clauseUrl;
    }

    public LKAccountInfo setClauseUrl(String clauseUrl) {
        this.clauseUrl = clauseUrl;
        return this;
    }

    public boolean isUseGoogleGame() {
        return isUseGoogleGame;
    }

    /**
     * 设置是否激活Google Game Services
     *
     * @param useGoogleGame 默认false, 不激活
     * @return LKAccountInfo
     */
    public LKAccountInfo setUseGoogleGame(boolean useGoogleGame) {
        isUseGoogleGame = useGoogleGame;
        return this;
    }

    public String getGoogleAppId() {
        return googleAppId;
    }

    /**
     * 设置Google Game Service Id
     *
     * @param googleAppId Google Game Service Id
     * @return LKAccountInfo
     */
    public LKAccountInfo setGoogleAppId(String googleAppId) {
        this.googleAppId = googleAppId;
        return this;
    }

    @Override
    public String toString() {
        return "LKAccountInfo{" +
                "gameId='" + gameId + '\'' +
                ", region=" + region +
                ", baseUrl='" + baseUrl + '\'' +
                ", clauseUrl='" + clauseUrl + '\'' +
                ", isUseGoogleGame=" + isUseGoogleGame +
                ", googleAppId='" + googleAppId + '\'' +
                '}';
    }
}
