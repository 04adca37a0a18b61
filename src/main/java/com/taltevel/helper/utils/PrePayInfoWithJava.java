/*
 * Builds the parameter map for a pay order from the static User fields, the caller's product and
 * price strings and the current time, then reads ok_config.cfg from the app assets to add a sign
 * and look up a URL. Call getPrePayUrl before getPrePayInfo, since only that call stores the sign
 * entry in the shared map. The sign is the Base64 text of userName, cpId and gameId joined and
 * passed to RSAEncrypt with the configured public key.
 */
package com.taltevel.helper.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.taldatec.sdk.pay.google.utils.RSAEncrypt;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * 获取支付必要信息
 */
public class PrePayInfoWithJava {

    private String publicKey;
    private String sign;
    private Context mContext;
    private HashMap<String, String> payInfo = new HashMap<String, String>();

    public PrePayInfoWithJava(
            Context context, String productId,
            String productName, String productDesc,
            String chargeMoney, String chargeAmount,
            String cpSignType, String customInfo,
            String expandInfo) {
        mContext = context;
        payInfo.put("userName", User.channelUserId);//渠道用户
        payInfo.put("gameId", User.gameId);//游戏ID
        // User.channelId is also compared with "15" below, so it must be set before construction
        // or the constructor throws NullPointerException.
        payInfo.put("cpId", User.channelId);//渠道ID
        payInfo.put("role", User.roleId);//角色ID
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String time = sdf.format(date);
        payInfo.put("payMentTime", time);//时间
        payInfo.put("productId", productId);//产品ID
        payInfo.put("attachCode", customInfo);//自定义信息【自定义区】
        payInfo.put("expandInfo", expandInfo);//扩充信息【透传给渠道】
        payInfo.put("gatewayId", User.serverId);//分区分服ID
        payInfo.put("chargeMoney", chargeMoney);//充值金额
        payInfo.put("chargeAmount", chargeAmount);//充值金币
        payInfo.put("productName", productName);//产品名称
        payInfo.put("productDesc", productDesc);//产品描述
        payInfo.put("cpSignType", cpSignType);//签名类型
        payInfo.put("var", User.channelVersion);//渠道版本号

        //渠道ID为15时，扩充信息同时作为ucGatewayId传递
        if (User.channelId.equals("15")) {
            // Only channel "15" gets this second copy of expandInfo, so other channels' maps lack
            // the key.
            payInfo.put("ucGatewayId", expandInfo);
        }
    }

    public HashMap<String, String> getPrePayInfo() {
        return payInfo;
    }

    public String getPrePayUrl(String key) {
        Properties props = new Properties();
        try {
            // If the asset is missing, props stays empty, publicKey is null, getSign throws, and
            // the catch below returns the empty string.
            props.load(mContext.getAssets().open("ok_config.cfg"));
        } catch (IOException e) {
            Logger.e("not find ok_config.cfg file on assets dir !");
            e.printStackTrace();
        }

        String prePayUrl = "";

        try {
            publicKey = props.getProperty("publicKey");
            payInfo.put("sign", getSign());
            // A key absent from the file yields null, not the empty default.
            prePayUrl = props.getProperty(key);
        } catch (Exception e) {
            Logger.e("Exception: not find publicKey or " + key + " on ok_config.cfg file !");
        }

        return prePayUrl;
    }

    private String getSign() {
        if (TextUtils.isEmpty(publicKey)) {
            throw new IllegalArgumentException("publicKey is empty, please check ok_config.cfg !");
        }
        Logger.d("publicKey:" + publicKey);

        // Null fields join as the text "null"; e.g. "u1", "15" and "g7" give "u115g7".
        String sourceString = payInfo.get("userName")+payInfo.get("cpId")+payInfo.get("gameId");

        try {
            RSAEncrypt rsae = new RSAEncrypt();
            rsae.loadPublicKey(publicKey);
            byte[] enByte = rsae.encrypt(rsae.getPublicKey(), sourceString.getBytes());
            // NO_WRAP keeps the text on one line; if encryption throws, sign keeps its earlier
            // value, null on the first call.
            sign = new String(Base64.encode(enByte, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;

    }
}
