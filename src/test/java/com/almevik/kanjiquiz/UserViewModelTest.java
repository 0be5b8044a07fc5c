/*
 * Tests UserViewModel alone, built directly rather than through an activity. init() reads the
 * stored credits and the purchases FakeBillingClient holds. The credit methods read and write the
 * user_credits preference, and loadFullAds loads an interstitial only while ads show. setUp first
 * resets the static state, including the LiveData fields the model keeps as statics.
 */
package com.almevik.kanjiquiz;

import static com.almevik.kanjiquiz.FakeBillingClient.purchase;
import static com.almevik.kanjiquiz.TestApp.idle;
import static com.almevik.kanjiquiz.TestApp.storedCredits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.almevik.core.helper.PrefUtils;
import com.almevik.kanjiquiz.viewmodel.UserViewModel;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserViewModelTest implements SkuConstant {
    private final UserViewModel user = new UserViewModel();

    @Before
    public void setUp() throws Exception {
        TestApp.freshProcess();
    }

    private static void storeCredits(int credits) {
        PrefUtils.savePreferences(RuntimeEnvironment.getApplication(), "user_credits", credits);
    }

    @Test
    public void initTakesStoredCreditsAndOnlyCompletedPurchases() throws Exception {
        storeCredits(30);
        FakeBillingClient billing = FakeBillingClient.install();
        billing.owned.add(purchase(ITEM_SKU_ADREMOVAL, 1));
        // Of the two seeded purchases, the ad removal in state 1 turns ads off, while the monthly
        // plan in state 4 does not count as a subscription.
        billing.owned.add(purchase(ITEM_SKU_MONTHLY, 4));
        user.init();
        idle();
        assertEquals(30, (int) user.getCredits().getValue());
        assertFalse(user.getShowAds().getValue());
        assertFalse(user.isSubscribe().getValue());

        // Adding a trial in state 1 and running init again turns isSubscribe on.
        billing.owned.add(purchase(ITEM_SKU_TRIAL, 1));
        user.init();
        idle();
        assertTrue(user.isSubscribe().getValue());
    }

    @Test
    public void billingFailureLeavesAdsOnAndNoSubscription() {
        // Opposite values are preset so the asserts show init writing them; with no fake
        // installed, init leaves ads on and no subscription.
        user.isSubscribe().setValue(true);
        user.getShowAds().setValue(false);
        user.init();
        idle();
        assertTrue(user.getShowAds().getValue());
        assertFalse(user.isSubscribe().getValue());
    }

    @Test
    public void boughtCreditsAddToTheStoredBalanceAndEachUseTakesTen() {
        storeCredits(25);
        // 25 stored plus 50 bought gives 75; one use takes 10, leaving 65.
        user.saveBuyCredit(50);
        assertEquals(75, storedCredits());
        assertTrue(user.useCredit());
        assertEquals(65, storedCredits());

        storeCredits(9);
        // With 9 stored, below the 10 a use needs, useCredit returns false and the balance stays
        // at 9.
        assertFalse(user.useCredit());
        assertEquals(9, storedCredits());
    }

    @Test
    public void interstitialLoadsOnlyWhileAdsShow() {
        InterstitialAd shown = new InterstitialAd(RuntimeEnvironment.getApplication());
        user.getShowAds().setValue(true);
        user.loadFullAds(shown);
        assertTrue(shown.isLoaded());

        InterstitialAd removed = new InterstitialAd(RuntimeEnvironment.getApplication());
        user.getShowAds().setValue(false);
        user.loadFullAds(removed);
        assertFalse(removed.isLoaded());
    }
}
