// Stand-in for Google Play Billing (com.android.billingclient), which works only with the Play
// Store: only the members that the app calls. The store it acts as is in BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Acts as the store: the products are listed in products.json beside this file, and it answers
 * unpaid: no purchase is owned, and a billing flow ends with USER_CANCELED. Only a test's own call
 * to {@link #own} makes something owned. Each installed app (its Application) has its own
 * purchases. Listeners are called at once, on the caller's thread.
 */
public class BillingClient {
    private static final String TAG = "BillingStandIn";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final Map<Context, List<Purchase>> purchases = new WeakHashMap<>();

    private final List<Purchase> owned;
    private final PurchasesUpdatedListener listener;

    /**
     * Purchases live only in this in-memory map and are gone when the process ends, whereas the
     * Play Store keeps them on its servers.
     */
    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = owned(context);
        this.listener = listener;
    }

    private static synchronized List<Purchase> owned(Context context) {
        return purchases.computeIfAbsent(context.getApplicationContext(), app -> new ArrayList<>());
    }

    /** For tests only: the store records the product as bought by the app of that context. */
    public static void own(Context context, String productId) {
        for (ProductDetails product : products()) {
            if (product.getProductId().equals(productId)) {
                owned(context).add(new Purchase(productId, product.getProductType(), UUID.randomUUID().toString()));
            }
        }
    }

    private static List<ProductDetails> products() {
        return new Gson().fromJson(new InputStreamReader(BillingClient.class.getResourceAsStream("products.json"), StandardCharsets.UTF_8),
                new TypeToken<List<ProductDetails>>() {}.getType());
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds without any checks, whereas the Play library's build() throws
         * IllegalArgumentException when no purchases-updated listener was set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Reports OK at once and never calls onBillingServiceDisconnected. The queries here also work
     * without a prior startConnection, whereas the Play library answers SERVICE_DISCONNECTED until
     * the connection is set up.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails product : products()) {
            for (QueryProductDetailsParams.Product asked : params.productList) {
                if (asked.productId.equals(product.getProductId()) && asked.productType.equals(product.getProductType())) {
                    found.add(product);
                }
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            Log.i(TAG, "Billing flow for " + item.productDetails.getProductId() + " offer " + item.offerToken
                    + (params.oldPurchaseToken == null ? "" : " replacing purchase " + params.oldPurchaseToken));
        }
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Unpaid: the stand-in store sells nothing"), null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown purchase"));
    }
}
