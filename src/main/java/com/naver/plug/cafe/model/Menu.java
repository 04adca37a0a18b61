/*
 * A parcelable menu with an id, a display name and a type. allImages and allVideos make id-0 menus
 * of the two media types. writeToParcel and CREATOR must handle the three fields in the same
 * order: the int id, then the name, then the type by its constant name.
 */
package com.naver.plug.cafe.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A menu (board) of the cafe; the two media menus list all images or all videos.
 */
public class Menu implements Parcelable {
    public enum Type {
        BOARD, IMAGES, VIDEOS
    }

    private int menuId;
    private String menuName;
    private Type type;

    public Menu(int menuId, String menuName, Type type) {
        this.menuId = menuId;
        this.menuName = menuName;
        this.type = type;
    }

    public static Menu allImages(String name) {
        return new Menu(0, name, Type.IMAGES);
    }

    public static Menu allVideos(String name) {
        return new Menu(0, name, Type.VIDEOS);
    }

    public int getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * The name is the only field that can change after construction; the id and type are fixed.
     */
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuId);
        dest.writeString(menuName);
        // The type is written as its constant name, with null kept as null. On read, Type.valueOf
        // throws if the name matches no constant.
        dest.writeString(type == null ? null : type.name());
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            int menuId = in.readInt();
            String menuName = in.readString();
            String type = in.readString();
            return new Menu(menuId, menuName, type == null ? null : Type.valueOf(type));
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
