// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.BillingFlowParams): what a billing flow buys, for which account.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Returns the builder's own instance without checking that product details were set, so
         * later setter calls change an already built object; Play Billing's build() makes a new
         * object and throws when no SkuDetails was given.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
