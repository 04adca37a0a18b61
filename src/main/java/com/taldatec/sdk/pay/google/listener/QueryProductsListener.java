/*
 * Product query callback delivering products as a String, or a reason.
 */
package com.taldatec.sdk.pay.google.listener;

public interface QueryProductsListener {

    void onQuerySuccess(String products);

    void onQueryFailed(String reason);

}
