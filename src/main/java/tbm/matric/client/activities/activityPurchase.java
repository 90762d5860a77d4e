/*
 * Shows the store screen for in-app products and two subscription plans, and starts purchases
 * through the shared MatricApp.billingManager. Each time the activity resumes, initBilling seeds
 * the product and subscription lists and calls refresh. refresh runs two independent async chains,
 * one for "inapp" and one for "subs"; each fetches owned purchases first, then product details,
 * then rebuilds its part of the screen. bindProducts and bindSubscriptions read the four list
 * fields those chains overwrite, so the screen shows whatever the latest completed callback
 * stored. Tile taps and the two subscribe buttons choose between buying, switching from the other
 * plan, or opening the store's subscription management page.
 */
package tbm.matric.client.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import tbm.matric.client.MatricApp;
import tbm.matric.client.R;
import tbm.matric.client.billing.BillingManager;
import tbm.matric.client.billing.OfferPricingInfo;
import tbm.matric.client.databinding.ActivityPurchaseBinding;

public class activityPurchase extends AppCompatActivity
{
    private static String TAG = "MTRX_BILL.PURCHASE_ACT";

    /**
     * Set in onCreate. Every binder and click handler reaches views through it, so nothing may
     * bind before setContentView has run.
     */
    ActivityPurchaseBinding binding;

    /**
     * Product details as last returned by the billing manager. refresh clears and refills it, then
     * rebuilds the tiles from it.
     */
    ArrayList<ProductDetails> productsList = new ArrayList<ProductDetails>();
    ArrayList<ProductDetails> subscriptionsList = new ArrayList<ProductDetails>();
    /**
     * Ids owned in the PURCHASED state, as flattened by processPurchaseList. Each successful
     * refresh replaces these lists rather than merging into them.
     */
    ArrayList<String> purchasedProducts = new ArrayList<String>();
    ArrayList<String> purchasedSubscriptions = new ArrayList<String>();


    /**
     * Rebuilds the product tiles from productsList on the UI thread, because refresh calls it from
     * a billing callback.
     */
    private void bindProducts() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps repeated refreshes from stacking duplicate tiles.
                binding.llProductsListContainer.removeAllViews();
                binding.llProductsListContainer.invalidate();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (ProductDetails productDetails : productsList) {
                    // only show products this app version knows about
                    if (BillingManager.ALL_AVAILABLE_SKUS.contains(productDetails.getProductId()) == false)
                        continue;

                    View view = inflater.inflate(R.layout.product_tile, null);
                    TextView titleView = view.findViewById(R.id.lblProductTitle);
                    TextView descriptionView = view.findViewById(R.id.lblProductDescription);
                    TextView priceView = view.findViewById(R.id.lblPrice);
                    ImageView iconView = view.findViewById(R.id.ivProductIcon);
                    titleView.setText(productDetails.getTitle());
                    descriptionView.setText(productDetails.getDescription());

                    switch (productDetails.getProductId())
                    {
                        case "matric.all.beer":
                            iconView.setImageResource(R.drawable.ic_feature_beer); break;
                        case "matric.all.lunch":
                            iconView.setImageResource(R.drawable.ic_feature_lunch); break;
                        case "matric.all.burger":
                            iconView.setImageResource(R.drawable.ic_pizza); break;
                        case "matric.unlimited.buttons":
                            iconView.setImageResource(R.drawable.ic_feature_unlimited); break;
                        default:
                            iconView.setImageResource(R.drawable.ic_feature_default); break;
                    }

                    // An owned product shows a bold accented purchased label in place of its price
                    // and keeps its icon untinted. Any other product gets an inactive tint and its
                    // one-time offer price.
                    if (purchasedProducts.contains(productDetails.getProductId()))
                    {
                        iconView.setColorFilter(null); // remove tint
                        priceView.setText(getString(R.string.purchased_price));
                        priceView.setTypeface(null, Typeface.BOLD);
                        priceView.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                    else {
                        iconView.setColorFilter(getResources().getColor(R.color.icon_inactive));
                        priceView.setTextColor(getResources().getColor(R.color.mediumText));
                        priceView.setText(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }

                    // The tag carries the product id so the shared click lambda can tell which
                    // tile was tapped.
                    view.setTag(productDetails.getProductId());

                    binding.llProductsListContainer.addView(view);

                    view.setOnClickListener(v -> {
                        purchaseInAppProduct(v.getTag().toString());
                    });
                }

                // The header depends on premium state. When premium, subscribers and one-time
                // buyers get different thank-you texts.
                if (MatricApp.billingManager.isPremium()) {
                    binding.tvGoPremium.setText(getString(R.string.premium_unlocked_title));

                    if (MatricApp.billingManager.hasSubscriptions())
                        binding.lblPremiumFeaturesIntro.setText(getString(R.string.premium_subscription_thank_you_text));
                    else
                        binding.lblPremiumFeaturesIntro.setText(getString(R.string.in_app_thank_you_text));
                }
                else
                    binding.lblPremiumFeaturesIntro.setText(getString(R.string.premium_features_explained));


            } // run
        });

    } // bindProducts


    /**
     * Fills in the monthly and yearly plan cards from subscriptionsList, then marks whichever plan
     * is owned.
     */
    private void bindSubscriptions()
    {

        ProductDetails monthlySubscription = null;
        ProductDetails yearlySubscription = null;

        // Only the two known subscription ids are used. If an id appears twice, the later entry
        // wins.
        for (ProductDetails subscription : subscriptionsList) {
            if (subscription.getProductId().equals("matric.all.submonth"))
                 monthlySubscription = subscription;
            else if (subscription.getProductId().equals("matric.all.subyear"))
                 yearlySubscription = subscription;
        }

        if (monthlySubscription != null) {
            OfferPricingInfo parsedOfferDetails =
                    OfferPricingInfo.parseDefaultOfferDetails(monthlySubscription);
            // Returning here also skips the yearly card and the owned-plan markings below.
            if (parsedOfferDetails == null) {
                Log.e(TAG, "Couldn't parse offer pricing info for monthly sub");
                return;
            }

            // Default shown when the trial period cannot be parsed.
            long trialDays=3L;

            try {
                // The period is read as an ISO-8601 duration. For example, "P3D" parses to 259200
                // seconds, and 259200 / 86400 gives 3 days. A value Duration cannot read is logged
                // and leaves the default of 3.
                Duration period = Duration.parse(parsedOfferDetails.trialBillingPeriod);
                trialDays = period.getSeconds() / 86400;
            }
            catch (Exception ex)
            {
                Log.e(TAG, String.format("Couldn't parse free trial period for monthly sub value: %s", parsedOfferDetails.trialBillingPeriod));
            }


            // With an introductory price, the longer template gets the trial days, the intro
            // price, a fixed 3 and the regular price. Without one, it gets only the trial days and
            // the regular price.
            if (parsedOfferDetails.introPriceFormatted != null && !parsedOfferDetails.introPriceFormatted.isEmpty()) {
                binding.lblMonthlyTerms.setText(String.format(getString(R.string.monthly_subscription_trial_and_price),
                        trialDays,
                        parsedOfferDetails.introPriceFormatted,
                        3,
                        parsedOfferDetails.regularPriceFormatted
                ));
            }
            else {
                binding.lblMonthlyTerms.setText(String.format(getString(R.string.monthly_subscription_trial_and_price_no_intro),
                        trialDays,
                        parsedOfferDetails.regularPriceFormatted
                ));
            }
            binding.btnSubscribeMonthly.setText(String.format("%s monthly", parsedOfferDetails.regularPriceFormatted));

        }

        if (yearlySubscription != null) {
            OfferPricingInfo parsedOfferDetails =
                    OfferPricingInfo.parseDefaultOfferDetails(yearlySubscription);

            if (parsedOfferDetails == null) {
                Log.e(TAG, "Couldn't parse offer pricing info for yearly sub");
                return;
            }

            // The yearly trial length is fixed at 7 days; no offer period is parsed for it.
            long trialDays=7L;


            binding.lblYearlyTerms.setText(String.format(getString(R.string.yearly_subscription_trial_and_price),
                    trialDays,
                    parsedOfferDetails.regularPriceFormatted
            ));


            binding.btnSubscribeYearly.setText(String.format("%s yearly", parsedOfferDetails.regularPriceFormatted));
        }

        // Owned-plan markings run on the UI thread. For an owned plan, the button's price text set
        // above is replaced with the modify-subscription label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchasedSubscriptions.contains("matric.all.subyear")) {
                    binding.lblYearlySubscribed.setVisibility(View.VISIBLE);
                    binding.llYearly.setBackground(getDrawable(R.drawable.rounded_rectangle_accented));
                    binding.btnSubscribeYearly.setText(getString(R.string.modify_subscription));
                }
                else {
                    binding.lblYearlySubscribed.setVisibility(View.INVISIBLE);
                    binding.llYearly.setBackground(null);
                }

                if (purchasedSubscriptions.contains("matric.all.submonth")) {
                    binding.lblMonthlySubscribed.setVisibility(View.VISIBLE);
                    binding.llMonthly.setBackground(getDrawable(R.drawable.rounded_rectangle_accented));
                    binding.btnSubscribeMonthly.setText(getString(R.string.modify_subscription));
                }
                else {
                    binding.lblMonthlySubscribed.setVisibility(View.INVISIBLE);
                    binding.llMonthly.setBackground(null);
                }

                // Repeats the premium header logic from bindProducts, since either chain in
                // refresh may finish last.
                if (MatricApp.billingManager.isPremium()) {
                    binding.tvGoPremium.setText(getString(R.string.premium_unlocked_title));

                    if (MatricApp.billingManager.hasSubscriptions())
                        binding.lblPremiumFeaturesIntro.setText(getString(R.string.premium_subscription_thank_you_text));
                    else
                        binding.lblPremiumFeaturesIntro.setText(getString(R.string.in_app_thank_you_text));
                }
                else
                    binding.lblPremiumFeaturesIntro.setText(getString(R.string.premium_features_explained));

            }});

    } // bindSubscriptions


    /**
     * Opens the store's subscription page. A null sku opens the general list; otherwise the sku
     * and this app's package name are added as query parameters.
     */
    private void openManageSubscriptions(String sku)
    {
        //https://play.google.com/store/account/subscriptions?sku=your_sku&package=your_package_name
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(sku == null
                ? "https://play.google.com/store/account/subscriptions"
                : String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", sku, getApplicationContext().getPackageName())));
        startActivity(i);
    }

    /**
     * Collects the ids of every purchase in the PURCHASED state, so purchases in any other state
     * are left out. A purchase with several ids adds each one, and an empty input gives an empty
     * list.
     */
    private ArrayList<String> processPurchaseList(List<Purchase> purchases) {
        ArrayList<String> list = new ArrayList<String>();
        for(Purchase p : purchases)
        {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                for (String sku : p.getSkus()) {
                    list.add(sku);
                }
            }
        }
        return list;
   } // processPurchaseList

    /**
     * Looks up the tapped id in productsList. An unknown id does nothing, an owned product shows a
     * toast, and otherwise the billing manager starts the purchase.
     */
    private void purchaseInAppProduct(String sku)
    {
       ProductDetails selectedProduct = null;
       for (ProductDetails details : productsList) {
           if (details.getProductId().equals(sku))
                selectedProduct = details;
        }
       if (selectedProduct == null)
           return;

       if (!purchasedProducts.contains(selectedProduct.getProductId())) {

           MatricApp.billingManager.purchase(activityPurchase.this, selectedProduct.getProductId());

           // Re-reads purchases and details right after the purchase call so the tiles can reflect
           // new ownership.
           refresh();
       } else {
           Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.premium_already_have) + selectedProduct.getTitle(), Toast.LENGTH_SHORT);
           toast.setGravity(Gravity.CENTER, 0, 20);
           toast.show();
       }
    }

    /**
     * The two chains are independent, and their callbacks may finish in either order. In each
     * chain, a non-OK purchases response ends it with no log and keeps the old lists.
     */
    private void refresh()
    {
        MatricApp.billingManager.getPurchasesAsync("inapp", (responseCode, purchases) -> {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchasedProducts = processPurchaseList(purchases);

                // Details are fetched only after the owned ids are stored, so bindProducts marks
                // tiles using the new ownership.
                MatricApp.billingManager.getSkuDetailsAsync("inapp", (detailsResponseCode, skuDetailsList) -> {
                    if (detailsResponseCode.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        productsList.clear();
                        productsList.addAll(skuDetailsList.getProductDetailsList());
                        bindProducts();
                    }
                    else
                        Log.e(TAG, "Problem getting in app products: " + detailsResponseCode.getDebugMessage());
                });
            } });

        MatricApp.billingManager.getPurchasesAsync("subs", (responseCode, purchases) -> {
            if (responseCode.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                purchasedSubscriptions = processPurchaseList(purchases);

                MatricApp.billingManager.getSkuDetailsAsync("subs", (detailsResponseCode, subDetailsResult) -> {
                    if (detailsResponseCode.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        subscriptionsList.clear();
                        subscriptionsList.addAll(subDetailsResult.getProductDetailsList());
                        bindSubscriptions();
                    }
                    else
                        Log.e(TAG, "Problem getting subscriptions: " + detailsResponseCode.getDebugMessage());


                });
            }
        });
    }

    /**
     * Seeds both lists from the billing manager's details before the async refresh replaces their
     * contents.
     */
    protected void initBilling(){
        productsList = MatricApp.billingManager.getAllProductDetails();
        subscriptionsList = MatricApp.billingManager.getAllSubscriptionDetails();

        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_purchase);
        binding.nestedScroll.setNestedScrollingEnabled(true);

        // If the yearly plan is not owned, this subscribes to it, passing the monthly id as an
        // extra argument when monthly is owned. If it is owned, this opens that plan's management
        // page. The monthly handler below mirrors this with the ids swapped.
        binding.btnSubscribeYearly.setOnClickListener(v -> {
            if (!purchasedSubscriptions.contains("matric.all.subyear"))
                if (purchasedSubscriptions.contains("matric.all.submonth"))
                    MatricApp.billingManager.subscribe(activityPurchase.this, "matric.all.subyear", "matric.all.submonth");
                else
                    MatricApp.billingManager.subscribe(activityPurchase.this, "matric.all.subyear");
            else
                openManageSubscriptions("matric.all.subyear");
        });
        binding.btnSubscribeMonthly.setOnClickListener(v -> {
            if (!purchasedSubscriptions.contains("matric.all.submonth"))
                if (purchasedSubscriptions.contains("matric.all.subyear"))
                    MatricApp.billingManager.subscribe(activityPurchase.this, "matric.all.submonth", "matric.all.subyear");
                else
                    MatricApp.billingManager.subscribe(activityPurchase.this, "matric.all.submonth");
            else
                openManageSubscriptions("matric.all.submonth");
        });
        // Opens the general subscriptions page, with no sku.
        binding.btnManageSubscriptions.setOnClickListener((v) -> {
            openManageSubscriptions(null);
        });

    }//onCreate

    /**
     * Billing state is reloaded on every resume, for example after returning from the purchase
     * flow or the store's management page.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        initBilling();
    }



} // activityPurchase
