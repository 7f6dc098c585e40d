/*
 * Stand-in for the Google Play billing client and the Play store behind it. The store's
 * catalogue is catalogue.json beside this file. It answers unpaid: a purchase flow always ends
 * with nothing paid, and there are no purchases to query. Answers come later on the main
 * thread, as the store's would.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";
    static final String UNPAID_MESSAGE = "Nothing was paid: this store takes no payment";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored. The real client keeps it, and its build throws without a context or
     * a purchases listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always OK, and onBillingServiceDisconnected is never called, unlike the real client,
        // which binds to the Play service.
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        Map<String, ProductDetails> catalogue;
        try {
            catalogue = loadCatalogue();
        } catch (IOException | JSONException e) {
            mainHandler.post(() -> responseListener.onProductDetailsResponse(
                    result(BillingResponseCode.ERROR, "catalogue unreadable: " + e), new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = catalogue.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Always empty whatever the type, where the real client returns the purchases the account
        // owns.
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "purchase flow for " + params.getProductIds() + " by " + params.getObfuscatedAccountId());
        // No purchase screen is shown, unlike the real client. The listener always gets
        // BILLING_UNAVAILABLE with null purchases, while this call returns OK.
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE, UNPAID_MESSAGE), null));
        return result(BillingResponseCode.OK, "");
    }

    private static Map<String, ProductDetails> loadCatalogue() throws IOException, JSONException {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json missing");
            }
            JSONArray items = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, ProductDetails> catalogue = new HashMap<>();
            for (int i = 0; i < items.length(); i++) {
                ProductDetails details = new ProductDetails(items.getJSONObject(i));
                catalogue.put(details.getProductId(), details);
            }
            return catalogue;
        }
    }
}
