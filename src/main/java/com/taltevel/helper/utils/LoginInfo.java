/*
 * Builds the parameter map for a channel login report from User fields and caller values. It then
 * adds a sign entry that getSign computes over all other entries plus a fixed key.
 */
package com.taltevel.helper.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 渠道登录信息提交处理
 *
 */
public class LoginInfo
{
	//信息封装
	private HashMap<String,String> loginInfo = new HashMap<>() ;

	public LoginInfo(String appId ,String userId, JSONObject jObject){
		//初始化参数，验证登录
		loginInfo.put("channelId", User.channelId);
		loginInfo.put("gameId", User.gameId);
		loginInfo.put("appId", appId);
		loginInfo.put("version", User.channelVersion);
		loginInfo.put("userId", userId);
		loginInfo.put("data", jObject.toString());
		// sign is computed before it is put into the map, so it is never part of its own input.
		loginInfo.put("sign", getSign(loginInfo));
	}


	public HashMap<String, String> getLoginInfo() {
		return loginInfo;
	}

	/**
	 *
	 * 签名验证
	 * 参数加上key后按键名排序，以 k=v 形式用&拼接，再取MD5
	 * appId – 渠道给出的appId
	 * channelId – 渠道ID
	 * gameId – 游戏ID
	 * userId – 渠道返回的用户ID
	 * data – json 数据
	 * version – 版本号

	 * @param reqParams
	 * @return
	 *
	 */
	public static String getSign(Map<String,String> reqParams){
		String sign_str = "" ;

		Map<String,String> tempMap = new HashMap<>();
		tempMap.putAll(reqParams);
		tempMap.put("key","YOUR_LOGIN_SIGN_KEY");

		Set<String> keySet = tempMap.keySet();
		List<String> sortKeys = new ArrayList<>(keySet);
		// Keys sort in natural String order, so the signed text reads
		// appId=..&channelId=..&data=..&gameId=..&key=..&userId=..&version=.. with no trailing
		// '&'. Values are not encoded, and a null value is appended as the text null.
		Collections.sort(sortKeys);

		StringBuffer params = new StringBuffer();

		for( int i = 0; i < sortKeys.size(); i++ ){
			String k = sortKeys.get(i);
			Object v = tempMap.get(sortKeys.get(i));
			// 签名密钥不写入日志
			if (!"key".equals(k)) {
				Logger.d("key键---值="+k+":"+v);
			}
			params.append( k );

			params.append("=");

			try {
				params.append( v);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ( i != sortKeys.size() - 1)
				params.append("&");
		}

		String reqParams_str = params.toString() ;
		sign_str = Helper.MD5.getMD5(reqParams_str);

		return sign_str ;
	}
}
