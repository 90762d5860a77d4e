// Stand-in for Google Play Billing (com.android.billingclient), which works only with the Play
// Store: only the members that the app calls. The store it acts as is in BillingClient.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
