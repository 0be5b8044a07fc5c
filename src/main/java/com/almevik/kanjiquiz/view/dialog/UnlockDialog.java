/*
 * Shows a purchase dialog in one of three modes and drives Google Play Billing purchases through
 * the shared BillingClientHelper singleton. When its view is set up it registers a purchase
 * callback, asks the helper for product details and for active purchases, and sets button
 * visibility from the mode. Both queries answer asynchronously and later fill the products list
 * and subscriptionPurchase. Each purchase button looks up its SkuDetails by product id, starts a
 * purchase or a subscription change, and dismisses the dialog. Completed purchases come back by
 * product id through UnlockListener, which must be set before a purchase can finish.
 */
package com.almevik.kanjiquiz.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.almevik.core.BaseDialog;
import com.almevik.kanjiquiz.AppConstant;
import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.SkuConstant;
import com.almevik.kanjiquiz.model.Wordinfo;
import com.almevik.kanjiquiz.util.BillingClientHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class UnlockDialog extends BaseDialog implements AppConstant, SkuConstant {

    /**
     * Dialog modes read by showButtons: TYPE_UNLOCK shows the try-free, credits and subscription
     * entry buttons, TYPE_CREDIT shows the six credit pack buttons, and TYPE_SUBSCRIPTION shows
     * trial, weekly and monthly.
     */
    public static final int TYPE_UNLOCK = 0;
    public static final int TYPE_CREDIT = 1;
    public static final int TYPE_SUBSCRIPTION = 2;
    private static final String TAG = "InAppBilling";
    /**
     * Filled by setProducts when the product query succeeds; until then it is empty, getProduct
     * returns null for every id, and purchase clicks only dismiss.
     */
    private List<SkuDetails> products = new ArrayList<>();

    private UnlockListener unlockListener;
    /**
     * Active subscription found by getActiveProducts, or null if none; the subscription click
     * handlers use it to choose between a new purchase and a subscription change.
     */
    private Purchase subscriptionPurchase;
    private boolean isAdRemoved = false;

    @TYPE
    private int type = TYPE_UNLOCK;
    @BindView(R.id.btn_try_free)
    Button btnTryFree;
    @BindView(R.id.btnPurchasedRemoveAds)
    Button btnPurchaseRemoveAds;
    @BindView(R.id.btnPurchasedLevel)
    Button btnPurchaseLevel;
    @BindView(R.id.btnPurchasedCredits)
    View btnPurchaseCredits;
    @BindView(R.id.btnPurchasedSubscription)
    View btnPurchaseSubscription;
    @BindView(R.id.btnPurchased50)
    View btnPurchase50;
    @BindView(R.id.btnPurchased100)
    View btnPurchase100;
    @BindView(R.id.btnPurchased200)
    View btnPurchase200;
    @BindView(R.id.btnPurchased400)
    View btnPurchase400;
    @BindView(R.id.btnPurchased800)
    View btnPurchase800;
    @BindView(R.id.btnPurchased2000)
    View btnPurchase2000;
    @BindView(R.id.btnPurchasedTrial)
    Button btnPurchaseTrial;
    @BindView(R.id.btnPurchasedWeekly)
    Button btnPurchaseWeekly;
    @BindView(R.id.btnPurchasedMonthly)
    Button btnPurchaseMonthly;


    @BindView(R.id.btn_Restore_Purchase)
    Button btnRestorePurchased;

    /**
     * Only the unlock constructor sets these; the try-free and restore handlers invoke them
     * directly, so those buttons rely on that constructor.
     */
    private View.OnClickListener onClickAds;
    private View.OnClickListener onClickRestorePurchased;
    private int flv;
    private int slv;
    private Wordinfo wordinfo;
    public Activity activity;

    /**
     * Builds a TYPE_UNLOCK dialog with the ads and restore callbacks that its try-free and restore
     * buttons invoke.
     */
    public UnlockDialog(Activity activity, Wordinfo wordinfo, int slv, int flv, View.OnClickListener onClickAds, View.OnClickListener onClickRestorePurchased) {
        this.activity = activity;
        this.wordinfo = wordinfo;

        this.slv = slv;
        this.flv = flv;
        this.onClickAds = onClickAds;
        this.onClickRestorePurchased = onClickRestorePurchased;
        this.type = UnlockDialog.TYPE_UNLOCK;
    }

    /**
     * Builds a dialog for the given mode; the ads and restore callbacks stay null.
     */
    public UnlockDialog(Activity activity, @TYPE int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected int getContentView() {
        return R.layout.dialog_unlock_kanji;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(view);
        // Each product id in a successful purchase maps to one listener call, so a purchase
        // holding several ids fires one call per id; unlockListener must be set by then.
        BillingClientHelper.getInstance().setOnPurchaseListener(new BillingClientHelper.OnPurchaseListener() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(ITEM_SKU_ADREMOVAL)) unlockListener.onPurchaseAdsRemoval();
                    if (sku.equals(ITEM_SKU_LEVEL)) unlockListener.onPurchaseLevel();
                    // Credit packs pass the id itself so the listener can tell the pack size, e.g.
                    // ITEM_SKU_200 for the 200 pack.
                    if (sku.equals(ITEM_SKU_50) || sku.equals(ITEM_SKU_100) || sku.equals(ITEM_SKU_200) ||
                            sku.equals(ITEM_SKU_400) || sku.equals(ITEM_SKU_800) || sku.equals(ITEM_SKU_2000)) {
                        unlockListener.onPurchaseCredits(sku);
                    }
                    if (sku.equals(ITEM_SKU_TRIAL) || sku.equals(ITEM_SKU_WEEKLY) || sku.equals(ITEM_SKU_MONTHLY))
                        unlockListener.onPurchaseSubscription();
                }
            }

            @Override
            public void onPurchaseFailure(BillingClientHelper.Error error) {
                // Failures are only logged, with the billing response code and debug message.
                Timber.d("%s: %d %s", TAG, error.getResponseCode(), error.getDebugMessage());
            }
        });
        // Both queries return asynchronously, so showButtons sets the starting visibility now and
        // showSubscriptions adjusts the subscription buttons once active purchases arrive.
        getAllProduct();
        getActiveProducts();
        showButtons();
        btnRestorePurchased.setVisibility(View.GONE);

    }

    public void setUnlockListener(UnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * Each button group is visible in exactly one mode and gone in the other two; the remove-ads
     * and level buttons are not changed here.
     */
    private void showButtons() {
        btnTryFree.setVisibility(type == TYPE_UNLOCK ? View.VISIBLE : View.GONE);
        btnPurchaseCredits.setVisibility(type == TYPE_UNLOCK ? View.VISIBLE : View.GONE);
        btnPurchaseSubscription.setVisibility(type == TYPE_UNLOCK ? View.VISIBLE : View.GONE);

        btnPurchase50.setVisibility(type == TYPE_CREDIT ? View.VISIBLE : View.GONE);
        btnPurchase100.setVisibility(type == TYPE_CREDIT ? View.VISIBLE : View.GONE);
        btnPurchase200.setVisibility(type == TYPE_CREDIT ? View.VISIBLE : View.GONE);
        btnPurchase400.setVisibility(type == TYPE_CREDIT ? View.VISIBLE : View.GONE);
        btnPurchase800.setVisibility(type == TYPE_CREDIT ? View.VISIBLE : View.GONE);
        btnPurchase2000.setVisibility(type == TYPE_CREDIT ? View.VISIBLE : View.GONE);

        btnPurchaseTrial.setVisibility(type == TYPE_SUBSCRIPTION ? View.VISIBLE : View.GONE);
        btnPurchaseWeekly.setVisibility(type == TYPE_SUBSCRIPTION ? View.VISIBLE : View.GONE);
        btnPurchaseMonthly.setVisibility(type == TYPE_SUBSCRIPTION ? View.VISIBLE : View.GONE);
    }

    /**
     * Subscriptions and one-time products are passed to queryProducts as separate lists.
     */
    private void getAllProduct() {
        List<String> getSubSKU = new ArrayList<>();
        getSubSKU.add(ITEM_SKU_TRIAL);
        getSubSKU.add(ITEM_SKU_WEEKLY);
        getSubSKU.add(ITEM_SKU_MONTHLY);

        List<String> getCreditsSKU = new ArrayList<>();
        getCreditsSKU.add(ITEM_SKU_LEVEL);
        getCreditsSKU.add(ITEM_SKU_50);
        getCreditsSKU.add(ITEM_SKU_100);
        getCreditsSKU.add(ITEM_SKU_200);
        getCreditsSKU.add(ITEM_SKU_400);
        getCreditsSKU.add(ITEM_SKU_800);
        getCreditsSKU.add(ITEM_SKU_2000);

        // Ad removal is queried with the one-time products but left out of the consumable list, so
        // only the level and credit ids are registered as consumable.
        List<String> getInAppSKU = new ArrayList<>();
        getInAppSKU.add(ITEM_SKU_ADREMOVAL);
        getInAppSKU.addAll(getCreditsSKU);

        BillingClientHelper.getInstance().setConsumableSkus(getCreditsSKU);

        // A failed query leaves products as it was, so purchase buttons find no product and only
        // dismiss.
        BillingClientHelper.getInstance().queryProducts(getInAppSKU, getSubSKU, new BillingClientHelper.OnQueryProductsListener() {
            @Override
            public void onSuccess(List<SkuDetails> proList) {
                setProducts(proList);

            }

            @Override
            public void onFailure(BillingClientHelper.Error error) {

            }
        });
    }


    /**
     * Replaces the whole list instead of merging, so the latest successful query decides which ids
     * getProduct can find.
     */
    private void setProducts(List<SkuDetails> products) {
        this.products = products;
        Timber.d("%s: total products: %d", TAG, this.products.size());
        for (SkuDetails p : this.products) {
            Timber.d("%s: product sku %s", TAG, p.getSku());
        }

    }

    /**
     * Linear search by exact id; returns null when the id is absent or the query has not completed
     * yet.
     */
    private SkuDetails getProduct(String productId) {
        for (SkuDetails skuDetails : products) {
            if (skuDetails.getSku().equals(productId))
                return skuDetails;
        }
        return null;
    }

    /**
     * Scans active purchases for ad removal and the three subscription ids; if more than one
     * subscription appears, the last matching purchase in the list wins.
     */
    private void getActiveProducts() {
        BillingClientHelper.getInstance().querySyncedActivePurchases(new BillingClientHelper.OnQueryActivePurchasesListener() {
            @Override
            public void onSuccess(List<Purchase> proList) {
                for (Purchase p : proList) {
                    if (p.getSkus().contains(ITEM_SKU_ADREMOVAL)) {
                        isAdRemoved = true;
                    }
                    if (p.getSkus().contains(ITEM_SKU_TRIAL)) {
                        subscriptionPurchase = p;
                    }
                    if (p.getSkus().contains(ITEM_SKU_WEEKLY)) {
                        subscriptionPurchase = p;
                    }
                    if (p.getSkus().contains(ITEM_SKU_MONTHLY)) {
                        subscriptionPurchase = p;
                    }
                }
                showSubscriptions();
            }

            @Override
            public void onFailure(BillingClientHelper.Error error) {

            }
        });
    }

    /**
     * Acts only in subscription mode, overriding showButtons: with any active subscription all
     * three subscription buttons are hidden, otherwise all three are shown.
     */
    private void showSubscriptions() {
        if (type != TYPE_SUBSCRIPTION) return;
        boolean isRegisterToAny = subscriptionPurchase != null;
        btnPurchaseTrial.setVisibility(isRegisterToAny ? View.GONE : View.VISIBLE);
        btnPurchaseWeekly.setVisibility(isRegisterToAny ? View.GONE : View.VISIBLE);
        btnPurchaseMonthly.setVisibility(isRegisterToAny ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs the caller's ads callback before dismissing.
     */
    @OnClick(R.id.btn_try_free)
    void onClickBtnTryFree(View view) {
        onClickAds.onClick(view);
        dismiss();
    }

    /**
     * As with every purchase button, the dialog is dismissed whether or not the product was found;
     * the result arrives later through the purchase listener registered in initView.
     */
    @OnClick(R.id.btnPurchasedRemoveAds)
    void onClickBtnPurchaseInApp() {
        SkuDetails product = getProduct(ITEM_SKU_ADREMOVAL);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    @OnClick(R.id.btn_Restore_Purchase)
    void onClickRestorePurchased(View view) {
        onClickRestorePurchased.onClick(view);
        dismiss();
    }

    @OnClick(R.id.btnPurchasedLevel)
    void onClickBtnPurchaseLevel() {
        SkuDetails product = getProduct(ITEM_SKU_LEVEL);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    /**
     * Starts no billing flow; it asks the listener to show the credit choices, and does nothing
     * but dismiss if no listener is set.
     */
    @OnClick(R.id.btnPurchasedCredits)
    void onClickBtnPurchaseCredits() {
        if (unlockListener != null) unlockListener.showPurchaseCredits();
        dismiss();
    }

    @OnClick(R.id.btnPurchasedSubscription)
    void onClickBtnPurchaseSubscription() {
        if (unlockListener != null) unlockListener.showPurchaseSubscriptions();
        dismiss();
    }

    @OnClick(R.id.btnPurchased50)
    void onClickBtnPurchase50() {
        SkuDetails product = getProduct(ITEM_SKU_50);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    @OnClick(R.id.btnPurchased100)
    void onClickBtnPurchase100() {
        SkuDetails product = getProduct(ITEM_SKU_100);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    @OnClick(R.id.btnPurchased200)
    void onClickBtnPurchase200() {
        SkuDetails product = getProduct(ITEM_SKU_200);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    @OnClick(R.id.btnPurchased400)
    void onClickBtnPurchase400() {
        SkuDetails product = getProduct(ITEM_SKU_400);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    @OnClick(R.id.btnPurchased800)
    void onClickBtnPurchase800() {
        SkuDetails product = getProduct(ITEM_SKU_800);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    @OnClick(R.id.btnPurchased2000)
    void onClickBtnPurchase2000() {
        SkuDetails product = getProduct(ITEM_SKU_2000);
        if (product != null) {
            BillingClientHelper.getInstance().purchase(activity, product);
        }
        dismiss();
    }

    /**
     * With no active subscription this starts a plain purchase; with a different active
     * subscription it replaces that one by its purchase token using DEFERRED proration, which lets
     * the old plan run to the end of its period; if the trial is already active, nothing is
     * started.
     */
    @OnClick(R.id.btnPurchasedTrial)
    void onClickBtnPurchaseTrial() {
        SkuDetails product = getProduct(ITEM_SKU_TRIAL);
        if (product != null) {
            if (subscriptionPurchase == null)
                BillingClientHelper.getInstance().purchase(activity, product);
            else if (!subscriptionPurchase.getSkus().contains(ITEM_SKU_TRIAL)) {
                BillingFlowParams.SubscriptionUpdateParams updateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(subscriptionPurchase.getPurchaseToken())
                                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                                .build();
                BillingClientHelper.getInstance().changeSubscription(activity, product, updateParams);
            }
        }
        dismiss();
    }

    /**
     * Same flow as the trial button for the weekly id, also switching with DEFERRED proration.
     */
    @OnClick(R.id.btnPurchasedWeekly)
    void onClickBtnPurchaseWeekly() {
        SkuDetails product = getProduct(ITEM_SKU_WEEKLY);
        if (product != null) {
            if (subscriptionPurchase == null)
                BillingClientHelper.getInstance().purchase(activity, product);
            else if (!subscriptionPurchase.getSkus().contains(ITEM_SKU_WEEKLY)) {
                BillingFlowParams.SubscriptionUpdateParams updateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(subscriptionPurchase.getPurchaseToken())
                                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                                .build();
                BillingClientHelper.getInstance().changeSubscription(activity, product, updateParams);
            }
        }
        dismiss();
    }

    /**
     * Same flow for monthly, but switching from trial or weekly uses
     * IMMEDIATE_AND_CHARGE_PRORATED_PRICE, so the change applies at once and the prorated price
     * difference is charged, while switching to trial or weekly waits for the current period.
     */
    @OnClick(R.id.btnPurchasedMonthly)
    void onClickBtnPurchaseMonthly() {
        SkuDetails product = getProduct(ITEM_SKU_MONTHLY);
        if (product != null) {
            if (subscriptionPurchase == null)
                BillingClientHelper.getInstance().purchase(activity, product);
            else if (!subscriptionPurchase.getSkus().contains(ITEM_SKU_MONTHLY)) {
                BillingFlowParams.SubscriptionUpdateParams updateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(subscriptionPurchase.getPurchaseToken())
                                .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                                .build();
                BillingClientHelper.getInstance().changeSubscription(activity, product, updateParams);
            }
        }
        dismiss();
    }

    /**
     * Implemented by the dialog's owner: the first four calls report completed purchases by kind,
     * and the last two ask the owner to show the credit or subscription choices.
     */
    public interface UnlockListener {
        void onPurchaseAdsRemoval();

        void onPurchaseLevel();

        void onPurchaseCredits(String sku);

        void onPurchaseSubscription();

        void showPurchaseCredits();

        void showPurchaseSubscriptions();
    }


    /**
     * Marks the int values that select the dialog mode, used on the type field and the mode
     * constructor for the TYPE_ constants.
     */
    public @interface TYPE {
    }
}
