/*
 * Plays Google Play Billing for the app's BillingClientHelper inside the tests. install() puts it
 * into the helper's private billingClient field by reflection. From then on it connects at once,
 * offers every queried product, and records each launched flow, consumed token and acknowledged
 * token in lists the tests read. A launched flow buys nothing until the test calls
 * completePurchase(), which turns the last launched flow into an owned purchase and reports it to
 * the helper. Answers to queries, consumes and acknowledgements are posted to the main looper, so
 * a test must idle it before they arrive.
 */
package com.almevik.kanjiquiz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.almevik.kanjiquiz.util.BillingClientHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Play Billing client of the tests alone, that answers paid: it offers every product asked for,
 * and a completed purchase is owned and reported to the helper, as Google Play would.
 */
class FakeBillingClient extends BillingClient {
    /**
     * Purchases that queryPurchasesAsync reports; tests seed held products here and
     * completePurchase appends.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Every BillingFlowParams passed to launchBillingFlow, in call order; completePurchase reads
     * the last one.
     */
    final List<BillingFlowParams> launched = new ArrayList<>();
    final List<String> consumed = new ArrayList<>();
    final List<String> acknowledged = new ArrayList<>();
    /**
     * Maps a product id to the type it was queried with in querySkuDetailsAsync;
     * queryPurchasesAsync filters by it.
     */
    private final Map<String, String> skuTypes = new HashMap<>();
    /**
     * Captured when the fake is built; TestApp.freshProcess clears the helper singleton, so a fake
     * installed before that reset serves a helper the app no longer gets.
     */
    private final BillingClientHelper helper = BillingClientHelper.getInstance();

    /** Puts a new fake under the app's BillingClientHelper. */
    static FakeBillingClient install() throws Exception {
        FakeBillingClient client = new FakeBillingClient();
        // The helper keeps its client in a private field, so reflection swaps it on the same
        // helper instance getInstance hands the app.
        Field field = BillingClientHelper.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        field.set(client.helper, client);
        return client;
    }

    static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Example: purchase("x", 1) yields product "x" with purchase token "token-x", not
     * acknowledged; the tests build their expected tokens the same way.
     */
    static Purchase purchase(String sku, int purchaseState) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku
                + "\",\"purchaseState\":" + purchaseState + ",\"acknowledged\":false}", "signature");
    }

    /** BillingFlowParams of billing 4.0.0 has no public getters: zzj() is its sku list, zzb() its proration mode. */
    static String sku(BillingFlowParams params) {
        return params.zzj().get(0).getSku();
    }

    /** The user completes the last launched purchase. */
    void completePurchase() throws Exception {
        // Throws IndexOutOfBoundsException if no flow was launched; state 1 is the state the tests
        // use for a completed purchase.
        Purchase purchase = purchase(sku(launched.get(launched.size() - 1)), 1);
        owned.add(purchase);
        // Called directly rather than posted, so the helper's handling starts within this call;
        // only the fake's consume or acknowledge answers wait for idle().
        helper.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
    }

    /** Answers later on the main thread, as the library does. */
    private static void answer(Runnable response) {
        // Posting rather than calling means a listener runs only once the test idles the main
        // looper.
        new Handler(Looper.getMainLooper()).post(response);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Remembered so queryPurchasesAsync can sort owned purchases by the type the app
                // asked with.
                skuTypes.put(sku, params.getSkuType());
                details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType() + "\"}"));
            }
        } catch (org.json.JSONException e) {
            // SkuDetails parses its JSON; a parse failure here aborts the test unchecked.
            throw new IllegalStateException(e);
        }
        answer(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            // An owned purchase counts only if its first product id was queried with this type; an
            // id never queried counts as INAPP.
            if (skuType.equals(skuTypes.getOrDefault(purchase.getSkus().get(0), SkuType.INAPP))) {
                purchases.add(purchase);
            }
        }
        answer(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only records the flow: nothing is owned until completePurchase.
        launched.add(params);
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Recorded at call time, before the answer is posted.
        consumed.add(params.getPurchaseToken());
        answer(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        acknowledged.add(params.getPurchaseToken());
        answer(() -> listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Any call to this synchronous query, or to the two methods below that also throw, fails
        // the test.
        throw new UnsupportedOperationException();
    }

    @Override
    public void endConnection() {
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Answers at once on the caller's thread, unlike the posted answers above.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }
}
