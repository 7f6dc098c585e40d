/*
 * Drives Google Play Billing through JcSDK and PayClient, reading each answer as the last JSON
 * message sent to Unity. A buy finds only products returned by an earlier queryProducts, and a
 * second buy is refused while one is pending. The outcome of a buy arrives through
 * PayClient.onPurchasesUpdated, which these tests call directly with Purchase objects they build.
 * idle() after each call drains the main looper, so answers posted there are sent before the
 * asserts read them.
 */
package com.jc.jcfw.google;

import static com.belrinia.games.release.AndroidHost.idle;
import static com.belrinia.games.release.AndroidHost.lastToUnity;
import static com.belrinia.games.release.AndroidHost.startApp;
import static com.belrinia.games.release.AndroidHost.toUnity;
import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jc.jcfw.JcSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Querying products, buying one, and querying purchases. */
@RunWith(RobolectricTestRunner.class)
public class PayClientTest {
    /**
     * The error a buy ends with when the billing client used in these tests completes it without a
     * payment.
     */
    private static final String UNPAID = "Nothing was paid: this store takes no payment";

    /**
     * Messages are compared as exact strings, so key order and escaping here must match what the
     * app sends.
     */
    private static String error(String funId, String message) {
        return "{\"funid\":\"" + funId + "\",\"errcode\":1,\"errmessage\":\"" + message + "\"}";
    }

    /**
     * Built with JSONObject so that data holding a JSON array gets its quotes escaped the same way
     * the app escapes them.
     */
    private static String data(String funId, String data) throws JSONException {
        return new JSONObject().put("funid", funId).put("errcode", 0).put("data", data).toString();
    }

    @Test
    public void queryProductsListsTheKnownOnes() throws JSONException {
        startApp();
        // The unknown id nope is left out instead of failing the query, which leaves two products.
        JcSDK.queryProducts("fn1", "coin_100,coin_500,nope");
        idle();
        JSONObject answer = new JSONObject(lastToUnity());
        assertEquals("fn1", answer.getString("funid"));
        JSONArray list = new JSONArray(answer.getString("data"));
        Map<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < list.length(); i++) {
            byId.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        assertEquals(2, byId.size());
        JSONObject coins = byId.get("coin_100");
        assertEquals("100 Coins", coins.getString("name"));
        assertEquals("A pouch of 100 coins", coins.getString("description"));
        assertEquals("inapp", coins.getString("type"));
        assertEquals("USD", coins.getString("currencyCode"));
        // Prices are in micro-units: $0.99 is 0.99 × 1,000,000 = 990000.
        assertEquals(990000L, coins.getLong("priceValue"));
        assertEquals("$0.99", coins.getString("priceShow"));

        // A later query can name a single id, and it still comes back as a one-element list.
        JcSDK.queryProducts("fn2", "coin_500");
        idle();
        assertEquals("coin_500", new JSONArray(new JSONObject(lastToUnity()).getString("data")).getJSONObject(0).getString("id"));
    }

    @Test
    public void buyProductAnswersUnpaidBusyOrNotFound() {
        startApp();
        JcSDK.buyProduct("fn1", "coin_100", "u1");
        idle();
        // coin_100 exists in the store, but no query has returned it yet, so this buy answers not
        // found.
        assertEquals(error("fn1", "product with : coin_100 not found"), lastToUnity());

        JcSDK.queryProducts("fn2", "coin_100,coin_500");
        idle();
        JcSDK.buyProduct("fn3", "coin_100", "u1");
        JcSDK.buyProduct("fn4", "coin_500", "u1");
        // fn4 is refused at once because fn3 is still pending. Its error is therefore sent before
        // fn3's unpaid answer, and both are sent during this one idle.
        idle();
        List<String> sent = toUnity();
        assertEquals(error("fn4", "another purchase is in progress"), sent.get(sent.size() - 2));
        assertEquals(error("fn3", UNPAID), sent.get(sent.size() - 1));
    }

    @Test
    public void queryPurchaseListsNothingUnpaid() throws JSONException {
        startApp();
        JcSDK.queryPurchase("fn1");
        idle();
        // With nothing paid, data holds an empty JSON array.
        assertEquals(data("fn1", "[]"), lastToUnity());
    }

    /**
     * Builds a Purchase from its JSON form. A null product gives an empty productIds list;
     * otherwise the list is the product plus an id named extra.
     */
    private static Purchase purchase(String product, String token, int state, boolean acknowledged) throws JSONException {
        JSONObject json = new JSONObject().put("purchaseToken", token).put("purchaseState", state)
                .put("acknowledged", acknowledged).put("productIds", new JSONArray(product == null ? List.of() : List.of(product, "extra")));
        return new Purchase(json.toString(), "signature");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Test
    public void purchaseUpdatesReachThePendingBuy() throws JSONException {
        startApp();
        PayClient payClient = PayClient.getInstance();
        JcSDK.queryProducts("fn0", "coin_100");
        idle();

        JcSDK.buyProduct("fn1", "coin_100", "u1");
        // Only tok1 is reported: it is purchased, not acknowledged, and its product is coin_100,
        // the one being bought. It is listed under its first id alone. The pending purchase, the
        // acknowledged coin_500 purchase and the one without a product are all left out.
        payClient.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK, ""), Arrays.asList(
                purchase("coin_100", "tok1", Purchase.PurchaseState.PURCHASED, false),
                purchase("coin_500", "tok2", Purchase.PurchaseState.PENDING, false),
                purchase("coin_500", "tok3", Purchase.PurchaseState.PURCHASED, true),
                purchase(null, "tok4", Purchase.PurchaseState.PURCHASED, false)));
        idle();
        assertEquals(data("fn1", "[{\"id\":\"coin_100\",\"token\":\"tok1\"}]"), lastToUnity());

        JcSDK.buyProduct("fn2", "coin_100", "u1");
        // A user cancel with a null list answers user cancel buy, and the billing debug message is
        // not passed on.
        payClient.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED, "cancelled"), null);
        idle();
        assertEquals(error("fn2", "user cancel buy"), lastToUnity());

        JcSDK.buyProduct("fn3", "coin_100", "u1");
        // Any other failing code, even with an empty list, answers other error.
        payClient.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR, ""), Collections.emptyList());
        idle();
        assertEquals(error("fn3", "other error"), lastToUnity());
    }
}
