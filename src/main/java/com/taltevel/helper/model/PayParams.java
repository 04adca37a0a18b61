/*
 * Parcelable holder for one payment request: amount, attach, product name, id and description,
 * goods count, a notify URL, and a payChannel code. All values except payChannel are kept as
 * strings. Callers build it through one of two constructors or the setters; writeToParcel and
 * CREATOR move it across a Parcel, and toString prints it. The parcel constructor and
 * writeToParcel must read and write the seven strings and the trailing int in the same order.
 */
package com.taltevel.helper.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayParams implements Parcelable {
    /**
     * Strings default to empty and payChannel to 0, which none of the PayChannel constants uses.
     */
    private String amount = "";
    private String attach = "";
    private String productName = "";
    private String productId = "";
    private String productDesc = "";
    private String goodsNum = "";
    private String notifyUrl = "";
    private int payChannel = 0;

    /**
     * Reads seven strings in writeToParcel's order and then payChannel as an int; only CREATOR
     * calls it.
     */
    private PayParams(Parcel in) {
        amount = in.readString();
        attach = in.readString();
        productName = in.readString();
        productId = in.readString();
        productDesc = in.readString();
        goodsNum = in.readString();
        notifyUrl = in.readString();
        payChannel = in.readInt();
    }

    /**
     * Sets the six product fields; notifyUrl stays empty and payChannel stays 0 unless a setter
     * changes them.
     */
    public PayParams(String amount, String attach, String productName, String productId, String productDesc, String goodsNum) {
        this.amount = amount;
        this.attach = attach;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
    }

    /**
     * Deprecated in favour of the six-argument form; besides the six product fields it assigns
     * only notifyUrl.
     */
    @Deprecated
    public PayParams(String amount, String attach, String productName, String productId, String productDesc, String goodsNum, int payChannel, String notifyUrl) {
        this.amount = amount;
        this.attach = attach;
        this.productName = productName;
        this.productId = productId;
        this.productDesc = productDesc;
        this.goodsNum = goodsNum;
        this.notifyUrl = notifyUrl;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public int getPayChannel() {
        return payChannel;
    }

    /**
     * Takes one of the PayChannel codes; any int is accepted and stored as given.
     */
    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(attach);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeString(productDesc);
        dest.writeString(goodsNum);
        dest.writeString(notifyUrl);
        dest.writeInt(payChannel);
    }

    /**
     * Android finds this field by name to rebuild PayParams from a Parcel and to allocate typed
     * arrays.
     */
    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };

    @Override
    public String toString() {
        return "PayParams [amount=" + amount + ", attach=" + attach + ", productName=" + productName + ", productId="
                + productId + ", productDesc=" + productDesc + ", goodsNum=" + goodsNum + ", notifyUrl=" + notifyUrl
                + ", payChannel=" + payChannel + "]";
    }

    /**
     * Int codes meant for payChannel: 1 GOOLE_PAY, 2 SEA_MOL, 3 SEA_ALL.
     */
    public interface PayChannel {
        int GOOLE_PAY = 1;
        int SEA_MOL = 2;
        int SEA_ALL = 3;
    }
}
