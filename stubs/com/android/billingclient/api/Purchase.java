// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.Purchase): a paid, not yet consumed product, with its JSON as Google Play writes it.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes only the token, products, account ids, JSON and signature; Play Billing's Purchase also
 * reports the order id, state, time, quantity and acknowledgement.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(json.optString("productId"));
        return skus;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.optString("obfuscatedAccountId"));
    }

    /**
     * Package-private and not in Play Billing's Purchase; the stub BillingClient reads it to
     * filter queryPurchasesAsync by type.
     */
    String getType() {
        return json.optString("type");
    }
}
