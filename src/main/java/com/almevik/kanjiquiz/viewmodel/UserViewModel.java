/*
 * Keeps the credit balance, ad visibility and subscription status in static LiveData, so every
 * instance and observer shares the same values. init loads the stored balance, resets showAds to
 * true, then asks the billing helper for active purchases; its callback later posts the
 * subscription and ad flags. Credit changes read the balance from preferences under
 * "user_credits", write the new total back, then post it. loadFullAds reads showAds synchronously,
 * so it sees the billing result only after that asynchronous post has been delivered.
 */
package com.almevik.kanjiquiz.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.almevik.core.helper.PrefUtils;
import com.almevik.core.mvvm.BaseViewModel;
import com.almevik.kanjiquiz.AppConstant;
import com.almevik.kanjiquiz.MainApplication;
import com.almevik.kanjiquiz.SkuConstant;
import com.almevik.kanjiquiz.util.BillingClientHelper;

import java.util.List;

public class UserViewModel extends BaseViewModel implements AppConstant, SkuConstant {
    /**
     * Static, so these initial values hold for all instances until init or a purchase update
     * replaces them.
     */
    private static MutableLiveData<Integer> credits = new MutableLiveData<>(0);
    private static MutableLiveData<Boolean> showAds = new MutableLiveData<>(true);
    private static MutableLiveData<Boolean> isSubscribe = new MutableLiveData<>(false);

    public MutableLiveData<Integer> getCredits() {
        return credits;
    }

    public MutableLiveData<Boolean> getShowAds() {
        return showAds;
    }

    public MutableLiveData<Boolean> isSubscribe() {
        return isSubscribe;
    }

    public void init() {
        // Fetching user credit from shared preference
        credits.setValue(PrefUtils.getPreferences(MainApplication.getAppContext(), "user_credits", 0));

        // Ads stay on by default until billing confirms a removal purchase, and the failure path
        // keeps them on as well.
        showAds.setValue(true);
        checkRemoveAdsAndSubscriptions();
    }

    public void loadFullAds(InterstitialAd interstitialAd) {
        // Load ad if showAds = true (only show ad if user did not purchase remove ad)
        if (showAds.getValue())
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void checkRemoveAdsAndSubscriptions() {
        BillingClientHelper.getInstance().querySyncedActivePurchases(
                new BillingClientHelper.OnQueryActivePurchasesListener() {
                    @Override
                    public void onSuccess(List<Purchase> purchases) {

                        boolean isShowAds = true;
                        boolean isUserSubscribed = false;

                        // Only PURCHASED entries count, so pending ones change nothing; one
                        // purchase may both remove ads and mark a subscription.
                        for (final Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }

                            if (purchase.getSkus().contains(ITEM_SKU_ADREMOVAL)) {
                                isShowAds = false;
                            }

                            // Trial, weekly and monthly products each mark the user as subscribed;
                            // any one suffices.
                            if (purchase.getSkus().contains(ITEM_SKU_TRIAL)) {
                                isUserSubscribed = true;
                            }
                            if (purchase.getSkus().contains(ITEM_SKU_WEEKLY)) {
                                isUserSubscribed = true;
                            }
                            if (purchase.getSkus().contains(ITEM_SKU_MONTHLY)) {
                                isUserSubscribed = true;
                            }
                        }

                        // isSubscribe goes first: the showAds observer reads it for the banner.
                        isSubscribe.postValue(isUserSubscribed);
                        showAds.postValue(isShowAds);
                    }

                    @Override
                    public void onFailure(BillingClientHelper.Error error) {
                        // On billing failure both flags return to their defaults: not subscribed,
                        // ads shown.
                        isSubscribe.postValue(false);
                        showAds.postValue(true);
                    }
                });
    }

    public void saveBuyCredit(int buyCredit) {
        // The stored value, not the LiveData, is the source of the balance; e.g. stored 30 plus
        // buyCredit 50 saves and posts 80.
        int currentCredit = PrefUtils.getPreferences(MainApplication.getAppContext(), "user_credits", 0);
        buyCredit += currentCredit;
        PrefUtils.savePreferences(MainApplication.getAppContext(), "user_credits", buyCredit);
        // postValue lets this run off the main thread; observers receive the value on a later
        // main-loop turn.
        getCredits().postValue(buyCredit);
    }

    public boolean useCredit() {
        // Each use costs a fixed 10: a balance of 25 becomes 15 and returns true, while 5 stays
        // unchanged, returns false and posts nothing.
        int useCredit = 10;
        int currentCredit = PrefUtils.getPreferences(MainApplication.getAppContext(), "user_credits", 0);
        if (currentCredit >= useCredit) {
            currentCredit -= useCredit;
            PrefUtils.savePreferences(MainApplication.getAppContext(), "user_credits", currentCredit);
            getCredits().postValue(currentCredit);
            return true;
        }
        return false;
    }
}
