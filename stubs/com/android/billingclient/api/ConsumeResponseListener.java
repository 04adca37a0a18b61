// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.ConsumeResponseListener): consume callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
