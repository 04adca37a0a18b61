/*
 * Records the details of a payment (amount, extra attach data, product, order and goods count) and
 * moves them between components as a Parcel or as JSON. All values are kept as strings and never
 * parsed or checked. Fields not set by the chosen constructor keep their defaults: "0" for amount
 * and empty strings for the rest. writeToParcel and the private Parcel constructor share one field
 * order, and toJSONString logs and returns the same JSON.
 */
package com.taltevel.helper.callback;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevel.helper.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: PayInfo.java
 * @Package com.taltevel.helper.callback
 * @Description: 支付回调数据，主要记录支付的信息
 */
public class PayInfo implements Parcelable {
	/**
	 * Kept as text, so "0" is the default and no numeric check or rounding is applied.
	 */
	private String amount = "0";
	/**
	 * Set only by the six-argument constructor or by setAttach; the shorter constructors leave it
	 * empty.
	 */
	private String attach = "";
	private String productId = "";
	private String productName = "";
	private String orderId = "";
	private String goodsNum = "";

	/**
	 * Leaves attach, productName and goodsNum as empty strings.
	 */
	public PayInfo(String amount, String productId, String orderId) {
		this.amount = amount;
		this.productId = productId;
		this.orderId = orderId;
	}

	/**
	 * Leaves attach empty; all five parameters are Strings, so only the argument count tells this
	 * constructor apart from the others.
	 */
	public PayInfo(String amount, String productId, String productName, String orderId, String goodsNum) {
		this.amount = amount;
		this.productId = productId;
		this.productName = productName;
		this.orderId = orderId;
		this.goodsNum = goodsNum;
	}

	/**
	 * Here attach comes second, before productId, unlike in the five-argument form; a caller that
	 * adds attach to an existing call must insert it at that position, or every later value shifts
	 * by one.
	 */
	public PayInfo(String amount, String attach, String productId, String productName, String orderId, String goodsNum) {
		this.amount = amount;
		this.attach = attach;
		this.productId = productId;
		this.productName = productName;
		this.orderId = orderId;
		this.goodsNum = goodsNum;
	}

	/**
	 * Reads in the same order writeToParcel writes: amount, attach, productId, productName,
	 * orderId, goodsNum.
	 */
	private PayInfo(Parcel in) {
		amount = in.readString();
		attach = in.readString();
		productId = in.readString();
		productName = in.readString();
		orderId = in.readString();
		goodsNum = in.readString();
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the private Parcel constructor, or values land in the wrong fields
		// on the receiving side.
		dest.writeString(amount);
		dest.writeString(attach);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(orderId);
		dest.writeString(goodsNum);
	}

	public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
		public PayInfo[] newArray(int size) {
			return new PayInfo[size];
		}

		public PayInfo createFromParcel(Parcel in) {
			return new PayInfo(in);
		}
	};

	/**
	 * Builds JSON with all six fields, logs it in full and returns the same string.
	 */
	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("amount", amount);
			jsonObject.put("attach", attach);
			jsonObject.put("productId", productId);
			jsonObject.put("productName", productName);
			jsonObject.put("orderId", orderId);
			jsonObject.put("goodsNum", goodsNum);
		} catch (JSONException e) {
			// On failure the trace is printed and the fields already added are still returned.
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		Logger.d("PayInfo : " + json);
		return json;
	}

	@Override
	public String toString() {
		return "PayInfo [amount=" + amount + ", attach=" + attach + ", productId=" + productId + ", productName=" + productName + ", orderId=" + orderId + ", goodsNum="
				+ goodsNum + "]";
	}

}
