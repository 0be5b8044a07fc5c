/*
 * Wraps one BillingClient for the whole app: every request goes through whenConnected, which runs
 * it at once on a ready client or queues it and starts one connection for the whole queue. Queries
 * chain the one-time and subscription calls and give the caller's listener either a merged list or
 * the first failure. Purchases are launched here, but their outcome arrives in onPurchasesUpdated,
 * which consumes or acknowledges each completed purchase before reporting to the one shared
 * purchase listener. The client is built on the application context, so MainApplication must have
 * been created first.
 */
package com.almevik.kanjiquiz.util;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.almevik.kanjiquiz.MainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's one Play Billing client. Each request waits for the connection; a failed connection or
 * query reaches the request's listener as an Error.
 */
public class BillingClientHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BillingClientHelper instance;

    private final BillingClient billingClient;
    private OnPurchaseListener onPurchaseListener;
    /**
     * Starts empty, so until setConsumableSkus is called every purchase is acknowledged, not
     * consumed; the setter stores the given list itself, so later changes to that list take effect
     * here.
     */
    private List<String> consumableSkus = new ArrayList<>();
    /** Requests made while the connection is being set up. */
    private final List<Request> waiting = new ArrayList<>();

    /**
     * synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized BillingClientHelper getInstance() {
        if (instance == null) {
            instance = new BillingClientHelper();
        }
        return instance;
    }

    private BillingClientHelper() {
        // enablePendingPurchases lets pending purchases reach onPurchasesUpdated, which skips them
        // until they become PURCHASED.
        billingClient = BillingClient.newBuilder(MainApplication.getAppContext())
                .setListener(this).enablePendingPurchases().build();
    }

    public void setOnPurchaseListener(OnPurchaseListener onPurchaseListener) {
        this.onPurchaseListener = onPurchaseListener;
    }

    /** Purchases of these skus are consumed, so they can be bought again; others are acknowledged. */
    public void setConsumableSkus(List<String> consumableSkus) {
        this.consumableSkus = consumableSkus;
    }

    /** The details of the given one-time and subscription products, in one list. */
    public void queryProducts(List<String> inAppSkus, List<String> subscriptionSkus, OnQueryProductsListener listener) {
        // Each step checks its own result and stops at the first that is not OK, so the listener
        // gets either the failure of the connection, the one-time query or the subscription query,
        // or the merged list, never both.
        whenConnected(connection -> {
            if (connection.getResponseCode() != BillingResponseCode.OK) {
                listener.onFailure(new Error(connection));
                return;
            }
            billingClient.querySkuDetailsAsync(skuDetailsParams(SkuType.INAPP, inAppSkus), (inAppResult, inAppProducts) -> {
                if (inAppResult.getResponseCode() != BillingResponseCode.OK) {
                    listener.onFailure(new Error(inAppResult));
                    return;
                }
                billingClient.querySkuDetailsAsync(skuDetailsParams(SkuType.SUBS, subscriptionSkus), (subsResult, subsProducts) -> {
                    if (subsResult.getResponseCode() != BillingResponseCode.OK) {
                        listener.onFailure(new Error(subsResult));
                        return;
                    }
                    // One-time products come first, then subscriptions; if Play returns 3 one-time
                    // and 1 subscription detail, the list has 4 items, the one-time ones first.
                    List<SkuDetails> products = new ArrayList<>(inAppProducts);
                    products.addAll(subsProducts);
                    listener.onSuccess(products);
                });
            });
        });
    }

    /** The purchases the user owns, one-time and subscriptions, as Google Play knows them now. */
    public void querySyncedActivePurchases(OnQueryActivePurchasesListener listener) {
        // The same chain as queryProducts, returning owned purchases instead of product details.
        whenConnected(connection -> {
            if (connection.getResponseCode() != BillingResponseCode.OK) {
                listener.onFailure(new Error(connection));
                return;
            }
            billingClient.queryPurchasesAsync(SkuType.INAPP, (inAppResult, inAppPurchases) -> {
                if (inAppResult.getResponseCode() != BillingResponseCode.OK) {
                    listener.onFailure(new Error(inAppResult));
                    return;
                }
                billingClient.queryPurchasesAsync(SkuType.SUBS, (subsResult, subsPurchases) -> {
                    if (subsResult.getResponseCode() != BillingResponseCode.OK) {
                        listener.onFailure(new Error(subsResult));
                        return;
                    }
                    // One-time purchases first, then subscriptions.
                    List<Purchase> purchases = new ArrayList<>(inAppPurchases);
                    purchases.addAll(subsPurchases);
                    listener.onSuccess(purchases);
                });
            });
        });
    }

    public void purchase(Activity activity, SkuDetails skuDetails) {
        launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void changeSubscription(Activity activity, SkuDetails skuDetails, BillingFlowParams.SubscriptionUpdateParams updateParams) {
        launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).setSubscriptionUpdateParams(updateParams).build());
    }

    private void launchBillingFlow(Activity activity, BillingFlowParams params) {
        whenConnected(connection -> {
            // A failed connection is reported as if the launch itself had failed, so both kinds of
            // failure take one path.
            BillingResult result = connection.getResponseCode() == BillingResponseCode.OK
                    ? billingClient.launchBillingFlow(activity, params) : connection;
            // A launch that succeeds reports nothing here, because its outcome arrives later in
            // onPurchasesUpdated; a failure goes to the purchase listener with a null purchase.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                purchaseFinished(null, result);
            }
        });
    }

    /** A completed purchase is consumed or acknowledged before the purchase listener hears of it. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any result that is not OK, including the user cancelling, reaches the purchase listener
        // as a failure with a null purchase.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            purchaseFinished(null, result);
            return;
        }
        // An OK update may carry no purchase list, and then there is nothing to report.
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending and other unfinished purchases are skipped, so they are neither consumed nor
            // reported until a later update shows them as PURCHASED.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // A purchase is consumable when any of its skus is in consumableSkus: skus [a] against
            // [a, b] share one, so it is consumed. Each purchase reports on its own, so an update
            // with two purchases calls the listener twice.
            if (!Collections.disjoint(purchase.getSkus(), consumableSkus)) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        (consumeResult, purchaseToken) -> purchaseFinished(purchase, consumeResult));
            } else if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        acknowledgeResult -> purchaseFinished(purchase, acknowledgeResult));
            } else {
                // Already acknowledged, so it is reported at once with the update's own OK result.
                purchaseFinished(purchase, result);
            }
        }
    }

    private void purchaseFinished(Purchase purchase, BillingResult result) {
        // With no listener set, the outcome is dropped, not kept for a later listener.
        if (onPurchaseListener == null) {
            return;
        }
        if (result.getResponseCode() == BillingResponseCode.OK) {
            onPurchaseListener.onPurchaseSuccess(purchase);
        } else {
            onPurchaseListener.onPurchaseFailure(new Error(result));
        }
    }

    /** Runs the request with the connection's result, connecting first where needed. */
    private void whenConnected(Request request) {
        // A ready client needs no connection, so the request gets a freshly built OK result.
        if (billingClient.isReady()) {
            request.run(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build());
            return;
        }
        waiting.add(request);
        // Only the first queued request starts a connection; requests that arrive before setup
        // finishes join the same queue and run in the same onBillingSetupFinished.
        if (waiting.size() == 1) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The queue is copied and cleared before running, so a request that calls whenConnected
        // again while the client is not ready queues afresh and starts a new connection instead of
        // changing the list being walked. A failed setup also leaves the queue empty, so the next
        // request tries to connect again.
        List<Request> requests = new ArrayList<>(waiting);
        waiting.clear();
        for (Request request : requests) {
            request.run(result);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The next request connects again.
    }

    private static SkuDetailsParams skuDetailsParams(String skuType, List<String> skus) {
        return SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skus).build();
    }

    /**
     * Receives the connection outcome: OK when the client was already ready, otherwise the setup
     * result.
     */
    private interface Request {
        void run(BillingResult connection);
    }

    public interface OnPurchaseListener {
        void onPurchaseSuccess(Purchase purchase);

        void onPurchaseFailure(Error error);
    }

    public interface OnQueryProductsListener {
        void onSuccess(List<SkuDetails> products);

        void onFailure(Error error);
    }

    public interface OnQueryActivePurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFailure(Error error);
    }

    /** A billing result that was not OK. */
    public static class Error {
        private final int responseCode;
        private final String debugMessage;

        /**
         * Package-private, so only this class creates errors; it copies the code and message out
         * of the result.
         */
        Error(BillingResult result) {
            responseCode = result.getResponseCode();
            debugMessage = result.getDebugMessage();
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getDebugMessage() {
            return debugMessage;
        }
    }
}
