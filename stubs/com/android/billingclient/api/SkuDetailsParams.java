// Stand-in for Google Play Billing 4.0 (com.android.billingclient.api.SkuDetailsParams): product query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    final List<String> skus = new ArrayList<>();
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        /**
         * Appends to the list, so a second call adds to the first; Play Billing's setSkusList
         * replaces the list with a copy.
         */
        public Builder setSkusList(List<String> skus) {
            params.skus.addAll(skus);
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Returns the builder's own instance with no check; Play Billing's build() throws when the
         * type or list was not set.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
