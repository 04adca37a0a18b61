// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.BillingClientStateListener): connection callback.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
