/*
 * Holds a signed-in user's ids, access token and profile fields, and moves them between components
 * either as an Android Parcel or as a JSON string. Every field starts as an empty string, except
 * userType, which starts as TYPE_UNKOWN, so the constructors that set only ids and token leave the
 * rest at those defaults until the setters fill them in. writeToParcel and the private Parcel
 * constructor must handle the seven strings in the same order, and CREATOR links them for the
 * platform. toJSONString returns JSON that includes the token but logs a copy without it.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo implements Parcelable {
	/**
	 * Platform user id; the two-argument constructor leaves it empty.
	 */
	private String userId = "";
	// channel user id
	private String channelUserId = "";
	private String token = "";
	private String nickname = "";
	private String avatar = "";
	/**
	 * Stays TYPE_UNKOWN until setUserType is called, because no constructor sets it.
	 */
	private String userType = UserType.TYPE_UNKOWN;
	// user third user id
	private String thirdUserId = "";

	/**
	 * Known values for userType; setUserType accepts any string, so these are not enforced.
	 */
	public static interface UserType {
		public static final String TYPE_WX = "weixin";
		public static final String TYPE_VISITOR = "visitor";
		public static final String TYPE_UNKOWN = "unknow";
		public static final String TYPE_QQ = "qq";
		public static final String TYPE_PLAYFUN = "playfun";
		public static final String TYPE_TALDATEC = "taldatec";
		public static final String TYPE_KAKAO = "kakao";
		public static final String TYPE_GOOGLE = "google";
		public static final String TYPE_FACEBOOK = "facebook";
	}

	/**
	 * new AuthInfo
	 *
	 * @param channelUserId
	 *            user id
	 * @param token
	 *            user access token
	 */
	public AuthInfo(String channelUserId, String token) {
		this.channelUserId = channelUserId;
		this.token = token;
	}

	/**
	 * new AuthInfo
	 *
	 * @param userId
	 *            platform user id
	 * @param channelUserId
	 *            channel user id
	 * @param token
	 *            user access token
	 */
	public AuthInfo(String userId, String channelUserId, String token) {
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.token = token;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a field added in only one
	 * of the two places shifts every later value, so nickname would receive avatar and so on.
	 */
	private AuthInfo(Parcel in) {
		userId = in.readString();
		channelUserId = in.readString();
		token = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		userType = in.readString();
		thirdUserId = in.readString();
	}

	// 获取用户userId
	public String getUserId() {
		return userId;
	}

	// 设置userId
	public void setUserId(String userId) {
		this.userId = userId;
	}

	// 获取渠道userId
	public String getChannelUserId() {
		return channelUserId;
	}

	// 设置渠道userId
	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}

	//获取第三方用userId
	public String getThirdUserId() {
		return thirdUserId;
	}

	//设置第三方用userId
	public void setThirdUserId(String thirdUserId) {
		this.thirdUserId = thirdUserId;
	}

	// 获取token
	public String getToken() {
		return token;
	}

	// 设置Token
	public void setToken(String token) {
		this.token = token;
	}

	// 获取昵称
	public String getNickname() {
		return nickname;
	}

	// 设置昵称
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	// 获取头像
	public String getAvatar() {
		return avatar;
	}

	// 设置头像
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	// 获取用户就体类型
	public String getUserType() {
		return userType;
	}

	// 设置用户具体类型
	public void setUserType(String userType) {
		this.userType = userType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(channelUserId);
		dest.writeString(token);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(userType);
		dest.writeString(thirdUserId);
	}

	/**
	 * Android finds this public static field by name to rebuild an AuthInfo from a Parcel;
	 * removing or renaming it breaks unparcelling.
	 */
	public static final Parcelable.Creator<AuthInfo> CREATOR = new Parcelable.Creator<AuthInfo>() {
		public AuthInfo[] newArray(int size) {
			return new AuthInfo[size];
		}

		public AuthInfo createFromParcel(Parcel in) {
			return new AuthInfo(in);
		}
	};

	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("channelUserId", channelUserId);
			jsonObject.put("token", token);
			jsonObject.put("nickname", nickname);
			jsonObject.put("avatar", avatar);
			jsonObject.put("userType", userType);
			jsonObject.put("thirdUserId", thirdUserId);
		} catch (JSONException e) {
			// On failure the stack trace is printed and the keys already added are still
			// serialized, so callers may get partial JSON rather than an exception.
			e.printStackTrace();
		}
		// The string is built before the token is removed below, so the returned JSON keeps the
		// token while the logged one does not; moving this line after the remove would drop the
		// token for callers.
		String json = jsonObject.toString();
		// keep the access token out of the log
		jsonObject.remove("token");
		Logger.d("AuthInfo : " + jsonObject.toString());
		return json;
	}

	@Override
	public String toString() {
		return "AuthInfo [userId=" + userId + ", channelUserId=" + channelUserId + ", token=" + token + ", nickname=" + nickname + ", avatar=" + avatar + ", userType="
				+ userType + ",thirdUserId=" + thirdUserId + "]";
	}
}
