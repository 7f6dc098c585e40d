/*
 * Stand-in for the Play billing client's product details, read from an entry of the store's
 * catalogue.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final JSONObject json;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(JSONObject json) throws JSONException {
        this.json = json;
        this.offer = new OneTimePurchaseOfferDetails(json.getString("priceCurrencyCode"),
                json.getLong("priceAmountMicros"), json.getString("formattedPrice"));
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * Set for every entry, subscriptions included, where the real class gives null for a
     * subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String priceCurrencyCode;
        private final long priceAmountMicros;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String priceCurrencyCode, long priceAmountMicros, String formattedPrice) {
            this.priceCurrencyCode = priceCurrencyCode;
            this.priceAmountMicros = priceAmountMicros;
            this.formattedPrice = formattedPrice;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
