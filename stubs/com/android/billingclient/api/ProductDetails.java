package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing product details, read from one entry of the catalogue data file: a
 * one-time product has one price; a subscription has offers, each with its pricing phases.
 */
public class ProductDetails {
    private final String productId;
    final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(JSONObject json) throws JSONException {
        productId = json.getString("productId");
        productType = json.getString("type");
        JSONObject oneTime = json.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        subscriptionOfferDetails = offers == null ? null : new ArrayList<>();
        for (int i = 0; offers != null && i < offers.length(); i++) {
            subscriptionOfferDetails.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
        }
    }

    /**
     * Play Billing's ProductDetails also offers getProductType, getName, getTitle and
     * getDescription, but this stub has none of them and keeps the type in a package field.
     */
    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** A price as the store shows it. */
    static class Price {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        Price(JSONObject json) throws JSONException {
            priceAmountMicros = json.getLong("priceAmountMicros");
            priceCurrencyCode = json.getString("priceCurrencyCode");
            formattedPrice = json.getString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(JSONObject json) throws JSONException {
            super(json);
        }
    }

    /**
     * Play Billing's pricing phase also gives a billing period, a recurrence mode and a billing
     * cycle count, but this stub's phase carries only the price.
     */
    public static class PricingPhase extends Price {
        PricingPhase(JSONObject json) throws JSONException {
            super(json);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Play Billing's offer details also report offer tags, but this stub has no getOfferTags.
     */
    public static class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;
        private final PricingPhases pricingPhases = new PricingPhases();

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            basePlanId = json.getString("basePlanId");
            offerId = json.isNull("offerId") ? null : json.getString("offerId");
            offerToken = json.getString("offerToken");
            JSONArray phases = json.getJSONArray("pricingPhases");
            for (int i = 0; i < phases.length(); i++) {
                pricingPhases.pricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getOfferId() {
            return offerId;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }
}
