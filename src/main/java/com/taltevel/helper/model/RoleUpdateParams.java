/*
 * Parcelable holder for a role's changed state: role id and name, role and VIP levels, union and
 * balance strings. Callers build it through a five-argument constructor that omits the union or a
 * six-argument one that includes it, then pass it through writeToParcel and CREATOR or print it
 * with toString. The parcel constructor and writeToParcel must keep the same order of two strings,
 * two ints and two strings.
 */
package com.taltevel.helper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RoleUpdateParams implements Parcelable{
    /**
     * Strings default to empty and levels to 0; roleUnion keeps its empty default when the
     * five-argument constructor is used.
     */
    private String roleId = "";
    private String roleName = "";
    private int roleLevel = 0;
    private int vipLevel = 0;
    private String roleUnion = "";
    private String roleBalance = "";

    /**
     * Reads roleId, roleName, roleLevel, vipLevel, roleUnion, roleBalance, the same order
     * writeToParcel writes them; only CREATOR calls it.
     */
    private RoleUpdateParams(Parcel in) {
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readInt();
        vipLevel = in.readInt();
        roleUnion = in.readString();
        roleBalance = in.readString();
    }

    /**
     * Omits roleUnion, so it stays empty and is still written to a Parcel as an empty string.
     */
    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleBalance = roleBalance;
    }

    public RoleUpdateParams(String roleId, String roleName, int roleLevel, int vipLevel, String roleUnion, String roleBalance) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.roleUnion = roleUnion;
        this.roleBalance = roleBalance;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeInt(roleLevel);
        dest.writeInt(vipLevel);
        dest.writeString(roleUnion);
        dest.writeString(roleBalance);
    }

    /**
     * Android looks this field up by name; the order of its two methods does not matter.
     */
    public static final Parcelable.Creator<RoleUpdateParams> CREATOR = new Parcelable.Creator<RoleUpdateParams>() {
        @Override
        public RoleUpdateParams[] newArray(int size) {
            return new RoleUpdateParams[size];
        }

        @Override
        public RoleUpdateParams createFromParcel(Parcel in) {
            return new RoleUpdateParams(in);
        }
    };

    @Override
    public String toString() {
        return "RoleUpdateParams [roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", vipLevel=" + vipLevel + ", roleUnion=" + roleUnion + ", roleBalance=" + roleBalance + "]";
    }
}
