// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.PurchasesUpdatedListener): billing flow result callback.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
