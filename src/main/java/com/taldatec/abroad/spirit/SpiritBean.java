/*
 * Plain holder of five role fields for the spirit service; every field stays null until its setter
 * runs, and nothing checks the values.
 */
package com.taldatec.abroad.spirit;

/**
 * 精灵服务所需的角色信息
 */
public class SpiritBean {
    /**
     * Each setter stores the string as given, without trimming or validating it.
     */
    private String passportId;
    private String gameId;
    private String roleName;
    private String gatewayName;
    private String avatarName;

    public String getPassportId() {
        return passportId;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    @Override
    public String toString() {
        // Quotes each of the five fields, so a field that was never set shows as 'null' inside the
        // quotes.
        return "SpiritBean{passportId='" + passportId + "', gameId='" + gameId + "', roleName='" + roleName
                + "', gatewayName='" + gatewayName + "', avatarName='" + avatarName + "'}";
    }
}
