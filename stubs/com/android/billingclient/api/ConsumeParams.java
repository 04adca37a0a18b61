// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.ConsumeParams): which purchase to consume.
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Returns the builder's own instance and accepts a missing token; Play Billing's build()
         * makes a new object and throws when no purchase token was set.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
