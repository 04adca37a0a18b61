/*
 * Assembles a pre-payment request from User fields, caller arguments and the manifest's
 * channelCode, and serializes it as Base64 of a signed JSON object. getPrePayUrl both returns a
 * config value and loads signKey from ok_config.cfg, so it must be called before toString.
 * Otherwise getSign throws and toString returns the empty string.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 预支付提交对象封装
 */
@Deprecated
public class PrePayInfo {

	private final String USERNAME = "userName";
	private final String ORDERIDCLIENT = "orderidClient";
	private final String CHARGEMONEY = "chargeMoney";
	private final String GATEWAYID = "gatewayId";
	private final String GAMEID = "gameId";
	private final String CUSTOMINFO = "customInfo";
	private final String PLATNAME = "platName";
	private final String SIGN = "sign";

	private String userName;
	private String orderidClient;
	private String chargeMoney;
	private String gatewayId;
	private String gameId;
	private String customInfo;
	private String channelCode;
	private String signKey;

	private Context mContext;
	
	public PrePayInfo( Context context,String chargeInfo ,String money, String orderClient){

		mContext = context;
		userName = User.channelUserId;
		orderidClient = orderClient;
		chargeMoney = money;
		gatewayId = User.serverId;
		gameId = User.gameId;
		customInfo = chargeInfo;
		//读取AndroidManifest.xml中的channelCode，如果没填写，拋出异常
		channelCode =  Helper.getMeteDataByKey(context, "channelCode") ;
		// An empty or missing channelCode meta-data entry aborts construction with an
		// IllegalAccessError.
		if ( TextUtils.isEmpty(channelCode) ){

			throw new IllegalAccessError("not find mate-data channelCode on AndroieManifest.xml !");
		}
	}

	/**
	 * 获取外网预支付URL
	 * @return
	 */
	public String getPrePayUrl(String key){

        /*
         * 读取sign签名规定的key，要向assets目录添加ok_config.cfg配置文件
         */
		Properties properties = new Properties();
		try {
			properties.load(mContext.getAssets().open("ok_config.cfg"));
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file on assets dir !");
			e.printStackTrace();
		}
		String value = "";
		try {
			// getSign depends on signKey being loaded here as a side effect. A missing file or
			// property leaves it null.
			signKey = properties.getProperty("sign.key");
			value = properties.getProperty(key);
		} catch (Exception e){
			Logger.e("Exception: not find sign.key or "+key+" on ok_config.cfg file !");
		}
		
		return  value;
	}


	/**
	 * 获取签名串
	 * sign= Md5( userName + orderidClient + chargeMoney + gatewayId + signKey )
	 * $signKey 来自ok_config.cfg中的sign.key
	 *
	 * @return
	 */
	private String getSign(){
		if (TextUtils.isEmpty(signKey))
			throw new IllegalArgumentException("sign.key is empty, please check ok_config.cfg !");
        // Fields are joined with no separators before hashing: user "u1", order "o9", money "6",
        // gateway "s2" and key K hash the text "u1o96s2K".
        return Helper.MD5.getMD5(userName + orderidClient + chargeMoney + gatewayId + signKey);
	}


	/** 返回Base64编码的预支付信息JSON，出错时返回空串 */
	@Override
	public String toString(){

		JSONObject prePayInfo = new JSONObject();
		String result;
		try {

			prePayInfo.put(USERNAME, userName);
			prePayInfo.put(ORDERIDCLIENT, orderidClient);
			prePayInfo.put(GATEWAYID, gatewayId);
			prePayInfo.put(GAMEID, gameId);
			prePayInfo.put(CUSTOMINFO, customInfo);
			prePayInfo.put(CHARGEMONEY, chargeMoney);
			prePayInfo.put(PLATNAME, channelCode);

			prePayInfo.put(SIGN, getSign() );

			Logger.d( "prePayInfo="+prePayInfo.toString());
			// Base64.DEFAULT inserts line breaks, so the returned text may contain newlines. Any
			// failure, including an empty signKey, yields "".
			result = Base64.encodeToString(prePayInfo.toString().getBytes("utf-8"), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
}
