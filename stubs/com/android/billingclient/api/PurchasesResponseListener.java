// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.PurchasesResponseListener): purchase list callback.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
