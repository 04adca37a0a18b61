// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.SkuDetails): a product's details.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    /**
     * Takes a JSONObject and checks nothing; Play Billing's public constructor takes the JSON
     * string and rejects details with no product id.
     */
    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    /**
     * Serializes the stored object anew; Play Billing returns the string the details were made
     * from.
     */
    public String getOriginalJson() {
        return json.toString();
    }
}
