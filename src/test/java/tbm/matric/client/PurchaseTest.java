/*
 * Drives the purchase flow as a user would: a premium-required dialog from the page bridge opens
 * the purchase screen, and the tests then read its product tiles, plan terms and buttons.
 * Ownership is set with BillingClient.own, followed by a PURCHASES_UPDATED broadcast or a pause
 * and resume so the app picks it up, and the results are read back through the JavaScript bridge
 * and the screen. Each billing flow the screen starts leaves a log line under the tag
 * "BillingStandIn", and lastFlow returns the newest one. The last test feeds hand-built
 * ProductDetails JSON to OfferPricingInfo to pin how pricing phases become trial, intro and
 * regular prices.
 */
package tbm.matric.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import tbm.matric.client.activities.activityMain;
import tbm.matric.client.activities.activityPurchase;
import tbm.matric.client.billing.OfferPricingInfo;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private activityMain main;
    private MatricJavaScriptAPI api;

    @Before
    public void setUp() throws Exception {
        Device.prepare();
        main = Device.launch();
        // Pops the intent that launching the main activity queued, so the next intent startNext
        // sees is the one a test triggers.
        shadowOf(main).getNextStartedActivity();
        api = Device.bridge(main);
    }

    @After
    public void tearDown() {
        Device.destroyAll();
    }

    /** The deck page asks for a premium feature, and OK on the dialog opens the purchase screen. */
    private activityPurchase openPurchaseScreen() {
        api.showPremiumRequiredDialog("matric.all.beer");
        // The dialog is posted to the main looper, so it only exists after the queued work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.lblMessage)).getText().toString().contains("Buy us a beer"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Device.startNext(main);
    }

    /**
     * Renders each tile as "title | price", in container order, so a test can compare the whole
     * list at once.
     */
    private static List<String> tiles(activityPurchase screen) {
        LinearLayout container = screen.findViewById(R.id.llProductsListContainer);
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View tile = container.getChildAt(i);
            tiles.add(((TextView) tile.findViewById(R.id.lblProductTitle)).getText() + " | "
                    + ((TextView) tile.findViewById(R.id.lblPrice)).getText());
        }
        return tiles;
    }

    private static String text(activityPurchase screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastFlow() {
        List<ShadowLog.LogItem> flows = ShadowLog.getLogsForTag("BillingStandIn");
        // Returns null when no flow has been logged yet, so a missing flow fails an equality check
        // rather than throwing.
        return flows.isEmpty() ? null : flows.get(flows.size() - 1).msg;
    }

    @Test
    public void purchaseScreenShowsProductsAndPlanTermsAndEndsUnpaid() {
        activityPurchase screen = openPurchaseScreen();
        assertEquals(List.of("Buy us a beer | $2.99", "Buy us a burger | $5.99", "Buy us lunch | $9.99", "Unlimited buttons | $1.99"), tiles(screen));
        assertEquals("3 days free, then $0.99 a month for the first 3 months, then $1.99 a month", text(screen, R.id.lblMonthlyTerms));
        assertEquals("7 days free, then $14.99 a year", text(screen, R.id.lblYearlyTerms));
        assertEquals("$1.99 monthly", text(screen, R.id.btnSubscribeMonthly));
        assertEquals(screen.getString(R.string.go_premium_title), text(screen, R.id.tvGoPremium));
        assertEquals(screen.getString(R.string.premium_features_explained), text(screen, R.id.lblPremiumFeaturesIntro));

        ((LinearLayout) screen.findViewById(R.id.llProductsListContainer)).getChildAt(2).performClick();
        // The third tile is lunch, a one-time product, so its flow carries no offer id.
        assertEquals("Billing flow for matric.all.lunch offer null", lastFlow());
        screen.findViewById(R.id.btnSubscribeYearly).performClick();
        assertEquals("Billing flow for matric.all.subyear offer subyear-base", lastFlow());
        // Starting a flow buys nothing, so premium stays locked and the purchased list is empty.
        assertEquals("false", api.isUnlockedAll());
        assertEquals("[]", api.getPurchasedProducts());
    }

    @Test
    public void onlyATestsOwnPurchaseUnlocksPremium() {
        BillingClient.own(main, "matric.unlimited.buttons");
        // The broadcast plus the idle lets the app re-read ownership; without them the bridge
        // would still report the old state.
        main.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", api.isProductPurchased("matric.unlimited.buttons"));
        // Owning the buttons product alone does not unlock everything.
        assertEquals("false", api.isUnlockedAll());

        BillingClient.own(main, "matric.all.lunch");
        main.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", api.isUnlockedAll());
        // The purchased list keeps the order in which the products were owned.
        assertEquals("[\"matric.unlimited.buttons\",\"matric.all.lunch\"]", api.getPurchasedProducts());

        activityPurchase screen = openPurchaseScreen();
        assertTrue(tiles(screen).contains("Buy us lunch | purchased"));
        assertEquals(screen.getString(R.string.premium_unlocked_title), text(screen, R.id.tvGoPremium));
        assertEquals(screen.getString(R.string.in_app_thank_you_text), text(screen, R.id.lblPremiumFeaturesIntro));
    }

    @Test
    public void ownedPlanIsReplacedBySubscribingToTheOther() {
        activityPurchase screen = openPurchaseScreen();
        BillingClient.own(main, "matric.all.submonth");
        // Ownership changes while the screen is open, so it is paused and resumed to make it
        // refresh.
        Device.pauseAndResume(screen);
        assertEquals(screen.getString(R.string.premium_unlocked_title), text(screen, R.id.tvGoPremium));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblMonthlySubscribed).getVisibility());
        assertEquals(screen.getString(R.string.modify_subscription), text(screen, R.id.btnSubscribeMonthly));
        assertEquals(screen.getString(R.string.premium_subscription_thank_you_text), text(screen, R.id.lblPremiumFeaturesIntro));

        screen.findViewById(R.id.btnSubscribeYearly).performClick();
        // With the monthly plan owned, a yearly flow is started as a replacement, naming the owned
        // purchase after this prefix.
        assertTrue(lastFlow().startsWith("Billing flow for matric.all.subyear offer subyear-base replacing purchase "));
        screen.findViewById(R.id.btnSubscribeMonthly).performClick();
        // The owned plan's button now opens Play's subscription management page for that product
        // and this package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=matric.all.submonth&package=tbm.matric.client",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /**
     * Gson fills ProductDetails with two offers: the first has an offer id and no phases, the
     * second has no offer id and carries the given phases, which the parser reads as the default
     * offer.
     */
    private static ProductDetails plan(String phases) {
        return new Gson().fromJson("{\"productId\":\"p\",\"type\":\"subs\",\"subscriptionOfferDetails\":"
                + "[{\"offerId\":\"promo\",\"offerToken\":\"t1\",\"pricingPhases\":{\"pricingPhaseList\":[]}},"
                + "{\"offerToken\":\"t2\",\"pricingPhases\":{\"pricingPhaseList\":[" + phases + "]}}]}", ProductDetails.class);
    }

    /**
     * recurrenceMode follows Play Billing: 1 infinite, 2 finite, 3 non-recurring; the cycle count
     * is fixed at 2.
     */
    private static String phase(String price, long micros, String period, int recurrence) {
        return "{\"formattedPrice\":\"" + price + "\",\"priceAmountMicros\":" + micros + ",\"billingPeriod\":\"" + period
                + "\",\"recurrenceMode\":" + recurrence + ",\"billingCycleCount\":2}";
    }

    @Test
    public void offerPricingRules() {
        // A free P2W phase is the trial (2 weeks × 7 = 14 days), the finite $1 phase the intro
        // price with 2 cycles, and the infinite $3 phase the regular price.
        OfferPricingInfo info = OfferPricingInfo.parseDefaultOfferDetails(plan(phase("Free", 0, "P2W", 2) + ","
                + phase("$1", 1000000, "P1M", 2) + "," + phase("$3", 3000000, "P1M", 1)));
        assertEquals("P2W", info.trialBillingPeriod);
        assertEquals(14, info.trialDurationDays);
        assertEquals("$1", info.introPriceFormatted);
        assertEquals(2, info.introPriceBillingCycleCount);
        assertEquals("$3", info.regularPriceFormatted);

        // A trial period of P1M15D yields 0 days, and the non-recurring $5 P1Y phase becomes the
        // regular price.
        info = OfferPricingInfo.parseDefaultOfferDetails(plan(phase("Free", 0, "P1M15D", 2) + "," + phase("$5", 5000000, "P1Y", 3)));
        assertEquals(0, info.trialDurationDays);
        assertEquals("$5", info.regularPriceFormatted);
        assertEquals("P1Y", info.regularPriceBillingPeriod);

        // A lone finite phase is taken as intro only, leaving no regular price.
        info = OfferPricingInfo.parseDefaultOfferDetails(plan(phase("$1", 1000000, "P1M", 2)));
        assertEquals("$1", info.introPriceFormatted);
        assertNull(info.regularPriceFormatted);

        // Null comes back both when the default offer has no phases and when the product has no
        // offer details at all.
        assertNull(OfferPricingInfo.parseDefaultOfferDetails(plan("")));
        assertNull(OfferPricingInfo.parseDefaultOfferDetails(new Gson().fromJson("{\"productId\":\"p\"}", ProductDetails.class)));
    }
}
