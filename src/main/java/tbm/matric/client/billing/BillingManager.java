/*
 * Wraps the Play Billing client for one-time products and subscriptions. The constructor connects,
 * and once setup succeeds it loads product details of both types into two lists and queries owned
 * purchases. Store callbacks fill those lists and the owned-purchase fields asynchronously, so
 * they stay empty until the answers arrive. purchase and subscribe look up details in the lists
 * and launch the store's flow. onPurchasesUpdated then re-queries owned purchases, which also
 * acknowledges new ones, and the premium checks read the last stored answers.
 */
package tbm.matric.client.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the store's product details and the user's owned purchases, and starts purchases and
 * subscriptions. Owned state is what the store last answered to a purchases query of that type.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "MTRX_BILL.MANAGER";

    /** The ids this app version knows; the subscriptions are listed in SUBSCRIPTION_SKUS. */
    public static final List<String> ALL_AVAILABLE_SKUS = Collections.unmodifiableList(Arrays.asList(
            "matric.all.beer", "matric.all.lunch", "matric.all.burger", "matric.unlimited.buttons",
            "matric.all.submonth", "matric.all.subyear"));
    /**
     * Membership here decides both the type a product id is queried under and which owned ids
     * count as subscriptions.
     */
    private static final List<String> SUBSCRIPTION_SKUS = Arrays.asList("matric.all.submonth", "matric.all.subyear");

    private final BillingClient billingClient;
    /**
     * Filled only by loadDetails after a successful setup, and replaced wholesale on each OK
     * answer.
     */
    private final ArrayList<ProductDetails> productDetails = new ArrayList<>();
    private final ArrayList<ProductDetails> subscriptionDetails = new ArrayList<>();
    /**
     * Replaced, not merged, by each OK purchases query of the matching type in getPurchasesAsync.
     */
    private List<Purchase> ownedProducts = new ArrayList<>();
    private List<Purchase> ownedSubscriptions = new ArrayList<>();

    public BillingManager(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Nothing here retries the connection; on disconnect only a warning is logged, and details
        // and owned state keep their last values.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On setup failure nothing is loaded, so both detail lists and both owned lists
                // stay empty. purchase and subscribe then log an unknown product, and every
                // premium check returns false.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "Billing setup failed: " + billingResult.getDebugMessage());
                    return;
                }
                loadDetails(BillingClient.ProductType.INAPP, productDetails);
                loadDetails(BillingClient.ProductType.SUBS, subscriptionDetails);
                refreshPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * A non-OK answer leaves the list untouched, so earlier details survive a failed reload.
     */
    private void loadDetails(String type, ArrayList<ProductDetails> into) {
        getSkuDetailsAsync(type, (billingResult, result) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Clearing before adding keeps the list free of duplicates when the same type is
                // loaded again.
                into.clear();
                into.addAll(result.getProductDetailsList());
            }
        });
    }

    public ArrayList<ProductDetails> getAllProductDetails() {
        return productDetails;
    }

    public ArrayList<ProductDetails> getAllSubscriptionDetails() {
        return subscriptionDetails;
    }

    /** Asks the store for the known products of that type ("inapp" or "subs"). */
    public void getSkuDetailsAsync(String type, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ALL_AVAILABLE_SKUS) {
            // Keeps the ids whose subscription membership matches the requested type: the two
            // subscription ids for "subs", the four others for any other type. Example: for INAPP,
            // "matric.all.beer" gives false on the left and false on the right, so it is included.
            if (SUBSCRIPTION_SKUS.contains(id) == BillingClient.ProductType.SUBS.equals(type)) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
            }
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    /** Asks the store for the owned purchases of that type, keeps its answer as owned, then hands it on. */
    public void getPurchasesAsync(String type, PurchasesResponseListener listener) {
        // The answer is stored before the listener runs, so the listener can already read the
        // updated owned state.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Any type other than SUBS is stored as one-time products.
                if (BillingClient.ProductType.SUBS.equals(type)) ownedSubscriptions = purchases; else ownedProducts = purchases;
            }
            // The listener is called even on a non-OK answer, with whatever the store passed.
            listener.onQueryPurchasesResponse(billingResult, purchases);
        });
    }

    /** Reloads the owned purchases of both types and acknowledges the new ones. */
    public void refreshPurchases() {
        // One listener serves both queries, and each call acknowledges only the purchases in its
        // own answer.
        PurchasesResponseListener acknowledgeNew = (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                acknowledge(purchases);
            }
        };
        getPurchasesAsync(BillingClient.ProductType.INAPP, acknowledgeNew);
        getPurchasesAsync(BillingClient.ProductType.SUBS, acknowledgeNew);
    }

    private void acknowledge(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and already acknowledged purchases are skipped. The acknowledgement result
            // is only logged and does not change the stored owned lists.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> Log.d(TAG, "Acknowledged " + purchase.getProducts() + ": " + result.getResponseCode()));
            }
        }
    }

    /** The ids of the owned products and subscriptions. */
    public ArrayList<String> listOwnedProducts() {
        ArrayList<String> ids = new ArrayList<>();
        // One-time products come before subscriptions. A purchase may carry several product ids
        // and all are added, so the result can hold duplicates.
        for (List<Purchase> purchases : Arrays.asList(ownedProducts, ownedSubscriptions)) {
            for (Purchase purchase : purchases) {
                // Pending purchases are left out, so a purchase that is not yet paid grants
                // nothing.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    ids.addAll(purchase.getProducts());
                }
            }
        }
        return ids;
    }

    public boolean isPurchased(String productId) {
        return listOwnedProducts().contains(productId);
    }

    /** Any owned "matric.all." product or subscription unlocks every premium feature. */
    public boolean isPremium() {
        // Every id in ALL_AVAILABLE_SKUS except matric.unlimited.buttons has this prefix, so
        // owning only that one is not premium.
        for (String id : listOwnedProducts()) {
            if (id.startsWith("matric.all.")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSubscriptions() {
        for (String id : listOwnedProducts()) {
            if (SUBSCRIPTION_SKUS.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public void purchase(Activity activity, String productId) {
        // Only the one-time product list is searched, so a subscription id here is logged as
        // unknown.
        ProductDetails details = find(productDetails, productId);
        if (details == null) {
            Log.e(TAG, "Unknown product " + productId);
            return;
        }
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build(), null);
    }

    public void subscribe(Activity activity, String productId) {
        subscribe(activity, productId, null);
    }

    /** Subscribes to the plan's offer; with oldProductId, the owned plan of that id is replaced. */
    public void subscribe(Activity activity, String productId, String oldProductId) {
        ProductDetails details = find(subscriptionDetails, productId);
        // The first offer is used below, so a product with no offers is refused here.
        if (details == null || details.getSubscriptionOfferDetails() == null || details.getSubscriptionOfferDetails().isEmpty()) {
            Log.e(TAG, "Unknown subscription " + productId);
            return;
        }
        String oldPurchaseToken = null;
        // If several owned subscriptions contain oldProductId, the last one's token is kept. When
        // none matches, the token stays null and launch starts a plain subscription with no update
        // params.
        for (Purchase purchase : ownedSubscriptions) {
            if (purchase.getProducts().contains(oldProductId)) {
                oldPurchaseToken = purchase.getPurchaseToken();
            }
        }
        // Offer index 0 is taken without choosing among offers.
        launch(activity, BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build(), oldPurchaseToken);
    }

    private void launch(Activity activity, BillingFlowParams.ProductDetailsParams item, String oldPurchaseToken) {
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(item));
        // A replacement is requested only when an owned token was found; otherwise this is a new
        // purchase.
        if (oldPurchaseToken != null) {
            params.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldPurchaseToken).build());
        }
        // This result only says whether the flow could start; the purchase outcome arrives later
        // through onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, params.build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Billing flow failed: " + result.getDebugMessage());
        }
    }

    /**
     * Linear search by exact id. It returns null on an empty list, for example before details have
     * loaded.
     */
    private static ProductDetails find(List<ProductDetails> list, String productId) {
        for (ProductDetails details : list) {
            if (details.getProductId().equals(productId)) {
                return details;
            }
        }
        return null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list, a cancel or an error is only logged. On success, a full
        // re-query replaces the owned state instead of using the passed purchases.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            refreshPurchases();
        } else {
            Log.d(TAG, "Purchase not completed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }
}
