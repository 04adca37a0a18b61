package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.ui.tabs.Tab;

/**
 * Where the community window opens: a tab, and maybe an article, a menu, the write screen or
 * all media on top of it. Travels in the window's arguments under com.naver.glink.ARG_START_TO.
 */
public class StartTo implements Parcelable {
    public enum Type {
        /** Just the tab. */
        HOME, ARTICLE, WRITE, MENU, ALL_VIDEOS, ALL_IMAGES
    }

    public final Type type;
    public final Tab.Type tabType;
    public final int articleId;
    public final int menuId;
    public final int writeMenuId;

    private StartTo(Type type, Tab.Type tabType, int articleId, int menuId, int writeMenuId) {
        this.type = type;
        this.tabType = tabType;
        this.articleId = articleId;
        this.menuId = menuId;
        this.writeMenuId = writeMenuId;
    }

    /** The home tab (banners). */
    public static StartTo home() {
        // -1 marks no article, no menu and no write menu.
        return new StartTo(Type.HOME, Tab.Type.BANNERS, -1, -1, -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enums travel by name. A renamed constant makes valueOf throw
        // IllegalArgumentException when an older parcel is read.
        dest.writeString(type.name());
        dest.writeString(tabType.name());
        dest.writeInt(articleId);
        dest.writeInt(menuId);
        dest.writeInt(writeMenuId);
    }

    public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
        @Override
        public StartTo createFromParcel(Parcel in) {
            // The reads must follow the write order exactly: type, tab, articleId, menuId,
            // writeMenuId.
            return new StartTo(Type.valueOf(in.readString()), Tab.Type.valueOf(in.readString()),
                    in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }
    };
}
