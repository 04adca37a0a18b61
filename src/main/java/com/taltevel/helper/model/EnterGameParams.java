/*
 * Parcelable holder for the data of a role entering the game: the ids and names of user, server
 * and role, role and VIP levels, creation time, and the optional union, balance, career, gender
 * and faction strings. Callers build it through one of two public constructors or the setters;
 * writeToParcel and CREATOR carry it across a Parcel, and toString dumps every field. The parcel
 * constructor and writeToParcel must agree on field order and on the int, long and String types,
 * because a Parcel records no field names.
 */
package com.taltevel.helper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EnterGameParams implements Parcelable {

    /**
     * Strings default to empty and numbers to 0; those defaults survive only for fields a
     * constructor does not assign.
     */
    private String userId = "";
    private String channelUserId = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private int roleLevel = 0;
    private long createRoleTime = 0L;
    private int vipLevel = 0;
    private String roleUnion = "";
    private String roleBalance = "";
    private String roleCareer = "";
    private String roleGender = "";
    private String roleFaction = "";

    /**
     * Reads six strings, roleLevel as int, createRoleTime as long, vipLevel as int, then five
     * strings, the same sequence writeToParcel produces; only CREATOR calls it.
     */
    private EnterGameParams(Parcel in) {
        userId = in.readString();
        channelUserId = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readInt();
        createRoleTime = in.readLong();
        vipLevel = in.readInt();
        roleUnion = in.readString();
        roleBalance = in.readString();
        roleCareer = in.readString();
        roleGender = in.readString();
        roleFaction = in.readString();
    }

    /**
     * Short form: sets the nine core fields and leaves roleUnion, roleBalance, roleCareer,
     * roleGender and roleFaction at their empty defaults, which writeToParcel still writes as
     * empty strings.
     */
    public EnterGameParams(String userId, String channelUserId, String channelServerId, String channelServerName, String roleId, String roleName, int roleLevel, long createRoleTime, int vipLevel) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = channelServerId;
        this.serverName = channelServerName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
    }

    /**
     * Full form taking all fourteen fields; channelServerId and channelServerName land in serverId
     * and serverName, the same as in the short form.
     */
    public EnterGameParams(String userId,
                           String channelUserId,
                           String channelServerId,
                           String channelServerName,
                           String roleId,
                           String roleName,
                           int roleLevel,
                           long createRoleTime,
                           int vipLevel,
                           String roleUnion,
                           String roleBalance,
                           String roleCareer,
                           String roleGender,
                           String roleFaction) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = channelServerId;
        this.serverName = channelServerName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.createRoleTime = createRoleTime;
        this.vipLevel = vipLevel;
        this.roleUnion = roleUnion;
        this.roleBalance = roleBalance;
        this.roleCareer = roleCareer;
        this.roleGender = roleGender;
        this.roleFaction = roleFaction;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getRoleUnion() {
        return roleUnion;
    }

    public void setRoleUnion(String roleUnion) {
        this.roleUnion = roleUnion;
    }

    public String getRoleBalance() {
        return roleBalance;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getRoleCareer() {
        return roleCareer;
    }

    public void setRoleCareer(String roleCareer) {
        this.roleCareer = roleCareer;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getRoleFaction() {
        return roleFaction;
    }

    public void setRoleFaction(String roleFaction) {
        this.roleFaction = roleFaction;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(channelUserId);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeLong(createRoleTime);
        dest.writeInt(vipLevel);
        dest.writeString(roleUnion);
        dest.writeString(roleBalance);
        dest.writeString(roleCareer);
        dest.writeString(roleGender);
        dest.writeString(roleFaction);
    }

    /**
     * Android finds this field by name to create instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<EnterGameParams> CREATOR = new Creator<EnterGameParams>() {
        @Override
        public EnterGameParams createFromParcel(Parcel in) {
            return new EnterGameParams(in);
        }

        @Override
        public EnterGameParams[] newArray(int size) {
            return new EnterGameParams[size];
        }
    };

    @Override
    public String toString() {
        return "EnterGameParams [userId=" + userId + ", channelUserId=" + channelUserId + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel="
                + roleLevel + ", createRoleTime=" + createRoleTime + ", vipLevel=" + vipLevel + ", roleUnion="
                + roleUnion + ", roleBalance=" + roleBalance + ", roleCareer=" + roleCareer + ", roleGender="
                + roleGender + ", roleFaction=" + roleFaction + "]";
    }
}
