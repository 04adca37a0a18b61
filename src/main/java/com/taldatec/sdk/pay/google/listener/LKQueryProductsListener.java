/*
 * Product query callback: products arrive as one String, failures as reason.
 */
package com.taldatec.sdk.pay.google.listener;

public interface LKQueryProductsListener {

    void onQuerySuccess(String products);

    void onQueryFailed(String reason);

}
