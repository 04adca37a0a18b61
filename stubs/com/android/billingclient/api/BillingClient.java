// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.BillingClient): Google Play can't be reached
// here. It connects, describes any product asked for, and answers every billing flow as cancelled by the player
// (unpaid), unless a test's own call to payNextFlow() (or payNextFlowUnanswered()) has set that the player pays:
// then the purchase is owned, listed by queryPurchasesAsync and removed by consumeAsync. All callbacks run on the
// main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The device's owned, not yet consumed purchases (Google Play keeps them across sessions). */
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static boolean payNext;
    private static boolean answerNext;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the player pays the next billing flow instead of cancelling it. */
    public static void payNextFlow() {
        payNext = true;
        answerNext = true;
    }

    /** For tests only: the player pays the next billing flow, but the app is gone before Play answers it. */
    public static void payNextFlowUnanswered() {
        payNext = true;
        answerNext = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /** A new client is a new start of the app: a purchase set for the one before is not carried over. */
        public BillingClient build() {
            payNext = false;
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            try {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                        .put("title", sku).put("description", sku).put("price", "$0.99")
                        .put("price_amount_micros", 990000L).put("price_currency_code", "USD")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(result(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_DISCONNECTED), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        if (!payNext) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        payNext = false;
        try {
            String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", activity.getPackageName()).put("productId", params.skuDetails.getSku())
                    .put("type", params.skuDetails.getType()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", params.obfuscatedAccountId).toString();
            String signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes()),
                    Base64.NO_WRAP);
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(json, signature));
            owned.addAll(purchases);
            if (answerNext) {
                main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
            }
            return result(BillingResponseCode.OK);
        } catch (Exception e) {
            return result(BillingResponseCode.ERROR);
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (owned) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult billingResult = result(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> consumeListener.onConsumeResponse(billingResult, params.purchaseToken));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getType().equals(skuType)) {
                    purchases.add(purchase);
                }
            }
        }
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK
                : BillingResponseCode.SERVICE_DISCONNECTED), purchases));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }
}
