/*
 * Mutable fields of one purchase request: setters fill the product, user, server, game, role and
 * custom data, while skuType stays fixed.
 */
package com.taldatec.sdk.pay.google;

/**
 * One purchase request. skuType starts as "inapp", the only type the game sells; nothing else sets it.
 */
public class PayData {
    /**
     * Has a getter but no setter, so every instance reports the same value.
     */
    private String skuType = "inapp";
    private String productId;
    private String productName;
    private String productDesc;
    private String userName;
    private String serverId;
    private String gameId;
    private String roleId;
    /**
     * Free text carried with the purchase; nothing here limits its length or content.
     */
    private String customInfo;

    public String getSkuType() {
        return skuType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Product name and description have setters but no getters; only toString reads them.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(String customInfo) {
        this.customInfo = customInfo;
    }

    @Override
    public String toString() {
        // Lists every field, customInfo included, each one in quotes.
        return "PayData{skuType='" + skuType + "', productId='" + productId + "', productName='" + productName
                + "', productDesc='" + productDesc + "', userName='" + userName + "', serverId='" + serverId
                + "', gameId='" + gameId + "', roleId='" + roleId + "', customInfo='" + customInfo + "'}";
    }
}
