/*
 * Process-wide static store for the current player's channel, account, role and server details,
 * written elsewhere and read by PrePayInfoWithJava when it builds a pay map. Instances hold no
 * state of their own.
 */
package com.taltevel.helper.utils;

/**
 * 用户信息
 */
public class User {
    public static String appId;                                     //应用ID

    /**
     * Has no default and stays null until assigned; PrePayInfoWithJava compares it with "15" and
     * throws on null.
     */
    public static String channelId;                                 //渠道ID
    public static String channelUserId = "";                        //渠道用户ID
    public static String channelVersion = "";                       //渠道版本号

    public static String userId = "";                               //OK平台用户ID

    /**
     * The "0" and "" defaults keep these values non-null in the pay map and in toString before any
     * role or server is reported.
     */
    public static String roleId = "0";                              //角色ID
    public static String roleName = "";                             //角色名
    public static int roleLevel = 0;                                //角色等级
    public static int roleVip = 0;                                  //角色VIP等级
    public static String roleBalance = "0";                         //角色余额
    public static String roleProfession = "";                       //角色职业
    public static String roleGender;                                //角色性别
    public static String roleCareer;
    public static long createRoleTime = 0;                           //角色创建时间
    public static String roleFaction;                               //角色帮派
    /**
     * No default, so the pay map's gameId entry and the sign text read null until this is set.
     */
    public static String gameId;                                    //游戏ID
    public static String serverId = "0";                            //角色服务器ID
    public static String serverName = "";                           //角色服务器名
    public static String roleUnion = "";                            //角色帮会

    /**
     * Reads only static fields, so every instance prints the same values; gameId is left out.
     */
    @Override
    public String toString() {
        return "UserInfo [appId=" + appId + ", channelId=" + channelId + ", userId=" + userId + ", channelUserId=" + channelUserId
                + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleVip=" + roleVip
                + ", roleUnion=" + roleUnion + ", roleBalance=" + roleBalance + ", roleProfession=" + roleProfession + ", roleCareer=" + roleCareer
                + ", roleGender=" + roleGender + ", roleFaction=" + roleFaction + ", serverId=" + serverId + ", serverName=" + serverName + ", createRoleTime="
                + createRoleTime + ", channelVersion=" + channelVersion + "]";
    }
}
