/*
 * Parcelable holder for the data of a newly created role: user and channel user ids, server id and
 * name, role id, name and career, and a creation time as a long. Values come in through the public
 * constructor or setters, cross process or Bundle boundaries through writeToParcel and CREATOR,
 * and toString renders them all for logging. The parcel constructor and writeToParcel must keep
 * the same field order and types, or every field after the first mismatch is read back wrong.
 */
package com.taltevel.helper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateRoleParams implements Parcelable{
    /**
     * Strings default to empty and the time to 0; the public constructor overwrites every one of
     * them, so a null argument is stored as null.
     */
    private String userId = "";
    private String channelUserId = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private long createRoleTime = 0L;
    private String roleCareer = "";

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings, one long, then
     * roleCareer; only CREATOR calls it.
     */
    private CreateRoleParams(Parcel in) {
        userId = in.readString();
        channelUserId = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        createRoleTime = in.readLong();
        roleCareer = in.readString();
    }

    /**
     * The channelServerId and channelServerName arguments are stored in serverId and serverName,
     * which is what getServerId and getServerName return.
     */
    public CreateRoleParams(String userId, String channelUserId, String channelServerId, String channelServerName, String roleId, String roleName, long createRoleTime, String roleCareer) {
        this.userId = userId;
        this.channelUserId = channelUserId;
        this.serverId = channelServerId;
        this.serverName = channelServerName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.createRoleTime = createRoleTime;
        this.roleCareer = roleCareer;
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

    public long getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(long createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public String getRoleCareer() {
        return roleCareer;
    }

    public void setRoleCareer(String roleCareer) {
        this.roleCareer = roleCareer;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings, the long creation time, then roleCareer; a field added here must be read
     * at the same position in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(channelUserId);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeLong(createRoleTime);
        dest.writeString(roleCareer);
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel and to
     * size typed arrays.
     */
    public static final Creator<CreateRoleParams> CREATOR = new Creator<CreateRoleParams>() {
        @Override
        public CreateRoleParams createFromParcel(Parcel in) {
            return new CreateRoleParams(in);
        }

        @Override
        public CreateRoleParams[] newArray(int size) {
            return new CreateRoleParams[size];
        }
    };

    @Override
    public String toString() {
        return "CreateRoleParams [userId=" + userId + ", channelUserId=" + channelUserId + ", serverId=" + serverId
                + ", serverName=" + serverName + ", roleId=" + roleId + ", roleName=" + roleName + ", createRoleTime="
                + createRoleTime + ", roleCareer=" + roleCareer + "]";
    }
}
