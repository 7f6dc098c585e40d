/*
 * Bridges Google Play Billing to the native side through a lazily created singleton that holds one
 * BillingClient. init must run first, because every query and purchase method uses the client and
 * the product cache that it builds. queryProductList fills the shared cache that buyOne reads, so
 * a product must be queried before it can be bought. Results go back as JSON text or an error
 * message through purchaseUpdateCb to JcSDK.nativeCb, keyed by the caller's funId. A purchase
 * keeps its funId in mFunId because its result arrives later through onPurchasesUpdated, which
 * carries no funId.
 */
package com.jc.jcfw.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belrinia.games.release.MainActivity;
import com.jc.jcfw.JcSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in init as the purchase listener, so purchase-flow outcomes arrive at
 * onPurchasesUpdated on this instance; runOnUiThread, used by purchaseUpdateCb, comes from
 * Activity.
 */
public class PayClient extends Activity implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePayClient";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PayClient mInstance = null;
    /**
     * Static and rebuilt on each init call; the query and purchase methods dereference it
     * directly, so calling them before init throws NullPointerException.
     */
    private static BillingClient billingClient;
    /**
     * Maps a product id to its details; the queryProductList callback writes it and buyOne reads
     * it, so it is a concurrent map.
     */
    private static ConcurrentHashMap<String, ProductDetails> skuDetailsMap;
    /**
     * Context given to init; buyOne casts it to Activity to launch the billing flow, so init needs
     * an Activity context.
     */
    private Context mContext = null;
    /**
     * funId of the purchase in progress: buyOne sets it, purchaseUpdateCb clears it when the Play
     * result is delivered, and while it is non-empty buyOne refuses new purchases.
     */
    private String mFunId;

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static PayClient getInstance() {
        if (mInstance == null) {
            synchronized (PayClient.class) {
                if (mInstance == null)
                    mInstance = new PayClient();
            }
        }
        return mInstance;
    }

    /**
     * Replaces the product cache, so products queried before a repeated init are lost and buyOne
     * reports them not found until they are queried again.
     */
    public void init(Context context) {
        mContext = context;
        skuDetailsMap = new ConcurrentHashMap<>();
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        connectToPlay();
    }

    /**
     * Setup success or failure is only logged; each disconnect calls this method again to start a
     * fresh connection.
     */
    private void connectToPlay() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished, response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "BillingClient is ready");
                } else {
                    Log.i(TAG, "error init BillingClient with error:: " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectToPlay();
            }
        });
    }

    /**
     * Appends {id, token} only for a PURCHASED purchase that is not yet acknowledged, and only its
     * first product id, so pending, acknowledged or product-less purchases add nothing. A
     * JSONException from put propagates to the caller.
     */
    JSONArray handlePurchase(JSONArray jsonArray, Purchase purchase) throws JSONException {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.i(TAG, "handlePurchase:" + purchase.getOriginalJson());
            Log.i(TAG, "purchase sign:" + purchase.getSignature());
            if (!purchase.isAcknowledged()) {
                if (purchase.getProducts().size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", purchase.getProducts().get(0));
                    jsonObject.put("token", purchase.getPurchaseToken());
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        boolean parseFailed = false;
        Log.i(TAG, "onPurchasesUpdated with status: " + billingResult.getResponseCode());
        // An OK code with a null list does not match here or USER_CANCELED, so it falls through to
        // the generic error branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            JSONArray jsonArray = new JSONArray();
            for (Purchase p :
                    list) {
                // One JSONException stops the loop and reports a parse error for the whole batch
                // instead of partial data.
                try {
                    handlePurchase(jsonArray, p);
                } catch (JSONException e) {
                    parseFailed = true;
                    break;
                }
            }
            if (parseFailed) {
                // A null funId makes purchaseUpdateCb deliver to the mFunId that buyOne stored,
                // and then clear it.
                purchaseUpdateCb(null, "error parse purchase data", null);
            } else {
                purchaseUpdateCb(null, null, jsonArray.toString());
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseUpdateCb(null, "user cancel buy", null);
        } else { // other errors
            // An empty debug message falls back to a fixed text, so the caller always receives a
            // non-empty error.
            String validMsg = billingResult.getDebugMessage().isEmpty() ? "other error" : billingResult.getDebugMessage();
            purchaseUpdateCb(null, validMsg, null);
        }
    }

    /**
     * A non-empty funId answers a query directly. A null or empty funId marks a purchase result,
     * which goes to mFunId and then clears it so buyOne accepts a new purchase; with no pending
     * mFunId the result is dropped.
     */
    private void purchaseUpdateCb(String funId, String error, String data) {
        if (funId == null || funId.isEmpty()) {
            if (mFunId != null && !mFunId.isEmpty()) {
                // Copied to a local because mFunId is set to null right after posting, possibly
                // before the posted lambda runs.
                final String tempFunId = mFunId;
                runOnUiThread(() -> JcSDK.nativeCb(tempFunId, error, data));
                mFunId = null;
            }
        } else {
            runOnUiThread(() -> JcSDK.nativeCb(funId, error, data));
        }
    }

    /**
     * Returns false only on JSONException. Price fields are added only for INAPP products, and
     * priceValue is in micros: a price of 0.99 gives 990000.
     */
    private boolean parseProductDetails(JSONArray jsonArray, ProductDetails productDetails) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", productDetails.getTitle());
            jsonObject.put("description", productDetails.getDescription());
            jsonObject.put("id", productDetails.getProductId());
            jsonObject.put("type", productDetails.getProductType());

            if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {
                jsonObject.put("currencyCode", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                jsonObject.put("priceValue", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                jsonObject.put("priceShow", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            }
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Every id is queried as INAPP. Returned details are merged into the shared cache for buyOne,
     * and ids that Play does not return are simply absent from the reply.
     */
    public void queryProductList(String funId, List<String> productIdList) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId :
                productIdList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // Keyed by id, so the reply covers only this request while skuDetailsMap also keeps
            // earlier products; a duplicate id appears once.
            Map<String, ProductDetails> skuDetailsMapResult = new HashMap<>();
            for (ProductDetails pd :
                    productDetailsList) {
                skuDetailsMap.put(pd.getProductId(), pd);
                skuDetailsMapResult.put(pd.getProductId(), pd);
            }
            JSONArray jsonArray = new JSONArray();
            boolean parseFailed = false;
            for (Map.Entry<String, ProductDetails> entry :
                    skuDetailsMapResult.entrySet()) {
                if (!parseProductDetails(jsonArray, entry.getValue())) {
                    parseFailed = true;
                    break;
                }
            }
            if (parseFailed) {
                purchaseUpdateCb(funId, "parse product detail json error", null);
            } else {
                purchaseUpdateCb(funId, null, jsonArray.toString());
            }
        });
    }

    /**
     * Reports owned INAPP purchases through handlePurchase, so only purchased, unacknowledged ones
     * appear: two owned items with one already acknowledged give a one-element array.
     */
    public void queryPurchase(String funId) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params,((billingResult, list) -> {
            JSONArray jsonArray = new JSONArray();
            boolean parseFailed = false;
            for (Purchase p :
                    list) {
                try {
                    handlePurchase(jsonArray, p);
                } catch (JSONException e) {
                    parseFailed = true;
                    break;
                }
            }
            if (parseFailed) {
                purchaseUpdateCb(funId, "error parse purchase data", null);
            } else {
                purchaseUpdateCb(funId, null, jsonArray.toString());
            }
        }));
    }

    /**
     * Refuses while mFunId holds another purchase, or when queryProductList has not cached skuId.
     * Both errors go straight to this funId and leave mFunId unchanged. userId is passed as both
     * the account id and the profile id.
     */
    public void buyOne(String funId, String skuId, String userId) {
        if (mFunId != null && !mFunId.isEmpty()) {
            purchaseUpdateCb(funId, "another purchase is in progress", null);
            return;
        }
        if (!skuDetailsMap.containsKey(skuId)) {
            purchaseUpdateCb(funId, "product with : " + skuId + " not found", null);
            return;
        }
        ProductDetails productDetails = skuDetailsMap.get(skuId);
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(userId)
                .build();
        // Set before launching, so that the later onPurchasesUpdated result is delivered to this
        // funId; the flow itself is launched on the UI thread.
        mFunId = funId;
        MainActivity.app.runOnUiThread(() -> billingClient.launchBillingFlow((Activity) mContext, billingFlowParams));
    }
}
