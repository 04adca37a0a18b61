/*
 * Carries five startup feature flags (background music, logout screen, exit screen, user center,
 * forum) and passes them on as a Parcel or as JSON. Each constructor sets only its own subset, and
 * every other flag keeps its default: music on, all the others off. The Parcel form encodes each
 * flag as 1 or 0 in a fixed order shared by writeToParcel and the private constructor. The JSON
 * form also adds the versionCode constant.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONObject;

public class InitInfo implements Parcelable {
	private boolean isMusic = true;
	private boolean hasLogoutUI = false;
	private boolean hasExitUI = false;
	private boolean hasUserCenter = false;
	private boolean hasBBS = false;

	// new InitInfo
	public InitInfo(int isUserCenter,int isBBS){
		if(isUserCenter == 1){
			this.hasUserCenter = true;
		}
		if(isBBS == 1){
			this.hasBBS =true;
		}
	}

	/**
	 * Sets only the music flag; the logout, exit, user-center and forum flags stay false.
	 */
	public InitInfo(boolean isMusic) {
		this.isMusic = isMusic;
	}

	public InitInfo(boolean hasLogoutUI, boolean hasExitUI) {
		this.hasLogoutUI = hasLogoutUI;
		this.hasExitUI = hasExitUI;
	}

	/**
	 * Each int is compared with 1 in the same order writeToParcel writes them, so reordering
	 * either side swaps flags.
	 */
	private InitInfo(Parcel in) {
		isMusic = in.readInt() == 1;
		hasLogoutUI = in.readInt() == 1;
		hasExitUI = in.readInt() == 1;
		hasUserCenter = in.readInt() == 1;
		hasBBS = in.readInt() == 1;
	}

	// 是否有背景音乐
	public boolean isMusic() {
		return isMusic;
	}

	// 是否有注销界面
	public boolean isHasLogoutUI() {
		return hasLogoutUI;
	}

	// 设置是否有注销界面
	public void setHasLogoutUI(boolean hasLogoutUI) {
		this.hasLogoutUI = hasLogoutUI;
	}

	// 是否有退出界面
	public boolean isHasExitUI() {
		return hasExitUI;
	}

	// 设置是否有退出界面
	public void setHasExitUI(boolean hasExitUI) {
		this.hasExitUI = hasExitUI;
	}

	// 是否有个人中心
	public boolean isHasUserCenter() {
		return hasUserCenter;
	}

	// 设置是否有个人中心
	public void setHasUserCenter(boolean hasUserCenter) {
		this.hasUserCenter = hasUserCenter;
	}

	// 是否有论坛
	public boolean isHasBBS() {
		return hasBBS;
	}

	// 设置是否有论坛
	public void setHasBBS(boolean hasBBS) {
		this.hasBBS = hasBBS;
	}

	/**
	 * Written into the JSON as versionCode but not into the Parcel, since it is a constant.
	 */
	public static final int versionCode = 304;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans are encoded as ints, 1 for true and 0 for false; the order must match the
		// private Parcel constructor.
		dest.writeInt(isMusic ? 1 : 0);
		dest.writeInt(hasLogoutUI ? 1 : 0);
		dest.writeInt(hasExitUI ? 1 : 0);
		dest.writeInt(hasUserCenter ? 1 : 0);
		dest.writeInt(hasBBS ? 1 : 0);
	}

	public static final Parcelable.Creator<InitInfo> CREATOR = new Parcelable.Creator<InitInfo>() {
		public InitInfo[] newArray(int size) {
			return new InitInfo[size];
		}

		public InitInfo createFromParcel(Parcel in) {
			return new InitInfo(in);
		}
	};

	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionCode", versionCode);
			jsonObject.put("isMusic", isMusic);
			jsonObject.put("hasLogoutUI", hasLogoutUI);
			jsonObject.put("hasExitUI", hasExitUI);
			jsonObject.put("hasUserCenter", hasUserCenter);
			jsonObject.put("hasBBS", hasBBS);
		} catch (Exception e) {
			// Any exception is caught here; its trace is printed and the keys put so far are still
			// returned.
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		// The whole JSON is logged because it holds only flags and the version number.
		Logger.d("Init : " + json);
		return json;
	}

	@Override
	public String toString() {
		return "InitInfo [isMusic=" + isMusic + ", hasLogoutUI=" + hasLogoutUI + ", hasExitUI=" + hasExitUI +", hasUserCenter=" + hasUserCenter + ", hasBBS=" + hasBBS +"]";
	}
}
