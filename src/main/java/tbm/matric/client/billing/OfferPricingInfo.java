package tbm.matric.client.billing;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;

import java.util.Objects;

import java.util.List;

/**
 * Holds the trial, intro and regular pricing read from one subscription offer. Each field stays
 * null, or 0 for numbers, when the offer has no phase of that kind.
 */
public class OfferPricingInfo {
    private static final String TAG = "SubscriptionOfferParser";

    public String trialBillingPeriod; // e.g., "P7D", "P1M"
    /**
     * Approximate: a month counts as 30 days and a year as 365. It is 0 when there is no trial or
     * the period could not be parsed.
     */
    public long trialDurationDays;    // e.g., 7, 30

    public String introPriceFormatted; // e.g., "€4.99"
    public String introPriceBillingPeriod; // e.g., "P3M"
    /**
     * Stays 0 when no finite recurring paid phase was found.
     */
    public int introPriceBillingCycleCount; // number of intro billing periods

    public String regularPriceFormatted; // e.g., "€9.99"
    public String regularPriceBillingPeriod; // e.g., "P1M"

    @Override
    public String toString() {
        return "OfferPricingInfo{" +
                "trialBillingPeriod='" + trialBillingPeriod + '\'' +
                ", trialDurationDays=" + trialDurationDays +
                ", introPriceFormatted='" + introPriceFormatted + '\'' +
                ", introPriceBillingPeriod='" + introPriceBillingPeriod + '\'' +
                ", introPriceBillingCycleCount=" + introPriceBillingCycleCount +
                ", regularPriceFormatted='" + regularPriceFormatted + '\'' +
                ", regularPriceBillingPeriod='" + regularPriceBillingPeriod + '\'' +
                '}';
    }

    // Helper method to parse billing period strings (e.g., P7D, P1W, P1M, P1Y)
    private static long parseBillingPeriodToDays(String period) {
        // Only single-unit periods parse, for example "P2W" gives 14 and "P1Y" gives 365. A
        // compound period such as "P1M15D" fails Long.parseLong and yields 0. So do null, empty
        // input, input without the leading "P", and an unknown unit.
        if (period == null || period.isEmpty() || !period.startsWith("P")) {
            return 0;
        }
        try {
            String numericPart = period.substring(1);
            if (numericPart.endsWith("D")) {
                return Long.parseLong(numericPart.substring(0, numericPart.length() - 1));
            } else if (numericPart.endsWith("W")) {
                return Long.parseLong(numericPart.substring(0, numericPart.length() - 1)) * 7;
            } else if (numericPart.endsWith("M")) {
                return Long.parseLong(numericPart.substring(0, numericPart.length() - 1)) * 30; // Approximate
            } else if (numericPart.endsWith("Y")) {
                return Long.parseLong(numericPart.substring(0, numericPart.length() - 1)) * 365; // Approximate
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Could not parse billing period to days: " + period, e);
            return 0;
        }
        return 0;
    }

    /**
     * Parses subscription offer details from the "default" offer (one with a null/empty offerId)
     * from a ProductDetails object.
     *
     * @param productDetails The ProductDetails object for the subscription.
     * @return An OfferPricingInfo object, or null if no default offer can be found or parsed.
     */
    @SuppressLint("LongLogTag")
    public static OfferPricingInfo parseDefaultOfferDetails(@NonNull ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
        if (offerDetailsList == null || offerDetailsList.isEmpty()) {
            Log.w(TAG, "No subscription offers found for product: " + productDetails.getProductId());
            return null;
        }

        ProductDetails.SubscriptionOfferDetails targetOffer = null;

        // Find the offer with a null or empty offerId
        for (ProductDetails.SubscriptionOfferDetails offer : offerDetailsList) {
            // The null test comes first, so isEmpty is never called on a null id.
            if (offer.getOfferId() == null || offer.getOfferId().isEmpty()) {
                targetOffer = offer;
                Log.d(TAG, "Found default offer (null/empty offerId) for " + productDetails.getProductId());
                break;
            }
        }

        // If no offer with an empty ID is found, log it and use the first offer in the list as a fallback.
        if (targetOffer == null) {
            // The list was checked to be non-empty above, so index 0 exists.
            targetOffer = offerDetailsList.get(0);
            Log.d(TAG, "No offer with null/empty offerId found. Using first available offer as default for " + productDetails.getProductId());
        }

        // A base plan offer can have a null id, so a placeholder label is logged in its place.
        Log.d(TAG, "Parsing default offer: " + Objects.requireNonNullElse(targetOffer.getOfferId(), "Base Plan Candidate") + " with token: " + targetOffer.getOfferToken());

        OfferPricingInfo info = new OfferPricingInfo();
        ProductDetails.PricingPhases pricingPhases = targetOffer.getPricingPhases();
        List<ProductDetails.PricingPhase> phases = pricingPhases.getPricingPhaseList();

        if (phases.isEmpty()) {
            Log.w(TAG, "No pricing phases found for the selected default offer.");
            return null; // Cannot determine much from an empty offer
        }

        // Iterate through pricing phases to extract information
        for (ProductDetails.PricingPhase phase : phases) {
            Log.d(TAG, "Phase: " + phase.getFormattedPrice() + ", Period: " + phase.getBillingPeriod() +
                    ", Recurrence: " + phase.getRecurrenceMode() + ", Cycles: " + phase.getBillingCycleCount() +
                    ", AmountMicros: " + phase.getPriceAmountMicros());

            // Price is checked before recurrence mode, so a free phase counts as the trial even
            // when it is FINITE_RECURRING.
            if (phase.getPriceAmountMicros() == 0) { // It's likely a free trial or promotional period at 0 cost
                // Only the first phase of each kind is kept. Later phases of the same kind are
                // ignored.
                if (info.trialBillingPeriod == null) { // Take the first 0-cost phase as a potential trial
                    info.trialBillingPeriod = phase.getBillingPeriod();
                    info.trialDurationDays = parseBillingPeriodToDays(phase.getBillingPeriod());
                    Log.d(TAG, "Found Trial: Period=" + info.trialBillingPeriod + ", ApproxDays=" + info.trialDurationDays);
                }
            } else if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING) {
                if (info.introPriceFormatted == null) {
                    info.introPriceFormatted = phase.getFormattedPrice();
                    info.introPriceBillingPeriod = phase.getBillingPeriod();
                    info.introPriceBillingCycleCount = phase.getBillingCycleCount();
                    Log.d(TAG, "Found Intro: Price=" + info.introPriceFormatted +
                            ", Period=" + info.introPriceBillingPeriod + ", Cycles=" + info.introPriceBillingCycleCount);
                }
            } else if (phase.getRecurrenceMode() == ProductDetails.RecurrenceMode.INFINITE_RECURRING) {
                if (info.regularPriceFormatted == null) {
                    info.regularPriceFormatted = phase.getFormattedPrice();
                    info.regularPriceBillingPeriod = phase.getBillingPeriod();
                    Log.d(TAG, "Found Regular Price: Price=" + info.regularPriceFormatted +
                            ", Period=" + info.regularPriceBillingPeriod);
                }
            }
        }

        // If regular price wasn't explicitly found, the last paid phase may be the regular price,
        // unless it is the trial or intro phase already recorded.
        if (info.regularPriceFormatted == null && !phases.isEmpty()) {
            ProductDetails.PricingPhase lastPhase = phases.get(phases.size() - 1);
            // The trial match needs both the same period and a zero price. The intro match
            // compares the formatted price text and the finite recurrence.
            boolean trialPhaseMatch = info.trialBillingPeriod != null && info.trialBillingPeriod.equals(lastPhase.getBillingPeriod()) && lastPhase.getPriceAmountMicros() == 0;
            boolean introPhaseMatch = info.introPriceFormatted != null && info.introPriceFormatted.equals(lastPhase.getFormattedPrice()) && lastPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.FINITE_RECURRING;

            // This is reached only when the last phase is paid and neither infinite recurring nor
            // a matching intro phase, for example a NON_RECURRING paid phase.
            if (!trialPhaseMatch && !introPhaseMatch && lastPhase.getPriceAmountMicros() > 0) {
                info.regularPriceFormatted = lastPhase.getFormattedPrice();
                info.regularPriceBillingPeriod = lastPhase.getBillingPeriod();
                Log.d(TAG, "Using last phase as Regular Price (Fallback): Price=" + info.regularPriceFormatted + ", Period=" + info.regularPriceBillingPeriod);
            }
        }

        // Ensure we have at least some pricing info
        if (info.regularPriceFormatted == null && info.introPriceFormatted == null && info.trialBillingPeriod == null) {
            Log.w(TAG, "Could not determine any pricing (trial, intro, or regular) for the default offer.");
            return null;
        }

        return info;
    }
}
