/*
 * Drives the purchase paths of the unlock dialog through MainActivity, with FakeBillingClient as
 * the billing helper's client, and checks what each product leaves behind. That means stored and
 * shown credits, consumed or acknowledged tokens, subscription and ad state, and the locks of the
 * practice list. Each test first opens the practice screen through TestApp.openPractice and only
 * then installs the fake, because openPractice resets static state and so drops the helper
 * instance a fake sits in. A purchase runs as a click, then billing.completePurchase(), then
 * idle(), since the fake posts its answers to consume and acknowledge onto the main looper. Two
 * tests install no fake and check what happens when billing cannot complete.
 */
package com.almevik.kanjiquiz;

import static com.almevik.kanjiquiz.FakeBillingClient.purchase;
import static com.almevik.kanjiquiz.FakeBillingClient.result;
import static com.almevik.kanjiquiz.TestApp.idle;
import static com.almevik.kanjiquiz.TestApp.openPractice;
import static com.almevik.kanjiquiz.TestApp.shown;
import static com.almevik.kanjiquiz.TestApp.storedCredits;
import static com.almevik.kanjiquiz.TestApp.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams.ProrationMode;
import com.android.billingclient.api.Purchase;
import com.almevik.kanjiquiz.util.BillingClientHelper;
import com.almevik.kanjiquiz.view.dialog.UnlockDialog;
import com.almevik.kanjiquiz.viewmodel.UserViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Implementing SkuConstant brings the ITEM_SKU_* product ids into scope unqualified.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest implements SkuConstant {

    private static View button(MainActivity activity, int id) {
        // Looks inside the UnlockDialog that is currently added; if none is shown, shown() returns
        // null and this throws a NullPointerException.
        return shown(activity, UnlockDialog.class).getView().findViewById(id);
    }

    private static void click(MainActivity activity, int id) {
        button(activity, id).performClick();
        // performClick only runs the listener; idle() then runs what it posted, such as a dialog's
        // fragment transaction, before the next step reads the screen.
        idle();
    }

    /** Taps the lock of the level's first word, then the unlock dialog's button. */
    private static void unlockWord(MainActivity activity, int level, int button) {
        // The level's first word: level 1 is row 0, as TestApp.word maps it. The idle lets the
        // unlock dialog attach before its button is looked up.
        word(activity, level, 0).findViewById(R.id.tv_lock).performClick();
        idle();
        click(activity, button);
    }

    private static UserViewModel user(MainActivity activity) {
        // Asks this activity's ViewModelProvider, so repeated calls give the one UserViewModel
        // held for the activity.
        return new ViewModelProvider(activity).get(UserViewModel.class);
    }

    @Test
    public void creditPackFromEitherCreditButtonAddsItsCredits() throws Exception {
        MainActivity activity = openPractice(25);
        FakeBillingClient billing = FakeBillingClient.install();
        // The credits button opens the unlock dialog with the credit packs showing, the 2000 pack
        // among them.
        activity.findViewById(R.id.btn_credits).performClick();
        idle();
        assertEquals(View.VISIBLE, button(activity, R.id.btnPurchased2000).getVisibility());
        click(activity, R.id.btnPurchased100);
        // Completes the launched 100 pack: 25 stored plus 100 gives 125, both in preferences and
        // on the tv_credits label.
        billing.completePurchase();
        idle();
        assertEquals(125, storedCredits());
        assertEquals("125", ((TextView) activity.findViewById(R.id.tv_credits)).getText().toString());

        // The second route to the packs is a locked word's dialog, then its credits button; 125
        // plus 50 gives 175.
        unlockWord(activity, 1, R.id.btnPurchasedCredits);
        click(activity, R.id.btnPurchased50);
        billing.completePurchase();
        idle();
        assertEquals(175, storedCredits());
        // Credit packs are consumed rather than acknowledged, in buy order; the tokens follow
        // FakeBillingClient.purchase, "token-" plus the product id.
        assertEquals(Arrays.asList("token-" + ITEM_SKU_100, "token-" + ITEM_SKU_50), billing.consumed);
    }

    @Test
    public void boughtPlanSubscribesAndOpensEveryLevel() throws Exception {
        MainActivity activity = openPractice(0);
        FakeBillingClient billing = FakeBillingClient.install();
        unlockWord(activity, 1, R.id.btnPurchasedSubscription);
        // With no plan held, the trial plan shows.
        assertEquals(View.VISIBLE, button(activity, R.id.btnPurchasedTrial).getVisibility());
        click(activity, R.id.btnPurchasedWeekly);
        billing.completePurchase();
        idle();
        // A plan is acknowledged instead of consumed and turns isSubscribe on, which also opens
        // the locked word and hides the ad banner.
        assertTrue(user(activity).isSubscribe().getValue());
        assertEquals(Collections.singletonList("token-" + ITEM_SKU_WEEKLY), billing.acknowledged);
        assertEquals(View.GONE, word(activity, 1, 0).findViewById(R.id.tv_lock).getVisibility());
        assertEquals(View.GONE, activity.<View>findViewById(R.id.root_ads).getVisibility());
    }

    @Test
    public void heldPlanHidesThePlansAndAnotherPlanChangesIt() throws Exception {
        MainActivity activity = openPractice(0);
        FakeBillingClient billing = FakeBillingClient.install();
        // Seeds a completed weekly plan before the dialog opens, so the dialog finds it already
        // held.
        billing.owned.add(purchase(ITEM_SKU_WEEKLY, 1));
        unlockWord(activity, 1, R.id.btnPurchasedSubscription);
        for (int plan : new int[] {R.id.btnPurchasedTrial, R.id.btnPurchasedWeekly, R.id.btnPurchasedMonthly}) {
            assertEquals(View.GONE, button(activity, plan).getVisibility());
        }
        // performClick runs a listener even on a GONE view; tapping the held plan must launch no
        // billing flow.
        click(activity, R.id.btnPurchasedWeekly);
        assertTrue(billing.launched.isEmpty());

        unlockWord(activity, 1, R.id.btnPurchasedSubscription);
        // A different plan does launch a flow for its product, with the proration mode that
        // charges the prorated price at once.
        click(activity, R.id.btnPurchasedMonthly);
        assertEquals(ITEM_SKU_MONTHLY, FakeBillingClient.sku(billing.launched.get(0)));
        assertEquals(ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE, billing.launched.get(0).zzb());
    }

    @Test
    public void boughtAdRemovalTurnsAdsOff() throws Exception {
        MainActivity activity = openPractice(0);
        FakeBillingClient billing = FakeBillingClient.install();
        // The ad-removal button launches its flow straight from the dialog, with no second button
        // to pick.
        unlockWord(activity, 1, R.id.btnPurchasedRemoveAds);
        billing.completePurchase();
        idle();
        // Ad removal turns showAds off and, as the lock check shows, also opens level 1's locked
        // word.
        assertFalse(user(activity).getShowAds().getValue());
        assertEquals(View.GONE, activity.<View>findViewById(R.id.root_ads).getVisibility());
        assertEquals(View.GONE, word(activity, 1, 0).findViewById(R.id.tv_lock).getVisibility());
    }

    @Test
    public void boughtLevelStaysUnlockedAfterARestart() throws Exception {
        MainActivity activity = openPractice(0);
        FakeBillingClient billing = FakeBillingClient.install();
        // Buys level 2 alone from its first word's dialog.
        unlockWord(activity, 2, R.id.btnPurchasedLevel);
        billing.completePurchase();
        idle();
        assertEquals(View.GONE, word(activity, 2, 0).findViewById(R.id.tv_lock).getVisibility());

        // openPractice restarts with fresh static state and without the fake; level 2 stays open,
        // so the bought level outlives that reset, while level 1 stays locked.
        activity = openPractice(0);
        assertEquals(View.GONE, word(activity, 2, 0).findViewById(R.id.tv_lock).getVisibility());
        assertEquals(View.VISIBLE, word(activity, 1, 0).findViewById(R.id.tv_lock).getVisibility());
    }

    @Test
    public void unpaidPurchaseButtonOnlyDismisses() throws Exception {
        // No fake is installed here: clicking a pack closes the dialog and leaves the 25 stored
        // credits as they were.
        MainActivity activity = openPractice(25);
        activity.findViewById(R.id.btn_credits).performClick();
        idle();
        click(activity, R.id.btnPurchased50);
        assertNull(shown(activity, UnlockDialog.class));
        assertEquals(25, storedCredits());
    }

    @Test
    public void failedPurchaseAndUnavailableBillingReachTheListenersAsErrors() throws Exception {
        // No fake is installed after this reset, so the helper below works with its own client.
        TestApp.freshProcess();
        BillingClientHelper helper = BillingClientHelper.getInstance();
        List<Integer> codes = new ArrayList<>();
        helper.setOnPurchaseListener(new BillingClientHelper.OnPurchaseListener() {
            @Override
            public void onPurchaseSuccess(Purchase purchase) {
                codes.add(BillingResponseCode.OK);
            }

            @Override
            public void onPurchaseFailure(BillingClientHelper.Error error) {
                codes.add(error.getResponseCode());
            }
        });
        // A cancelled purchase with a null list reaches onPurchaseFailure carrying USER_CANCELED.
        helper.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        // Without the fake, this query's answer arrives as a failure carrying BILLING_UNAVAILABLE,
        // once idle() runs the main looper.
        helper.querySyncedActivePurchases(new BillingClientHelper.OnQueryActivePurchasesListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                codes.add(BillingResponseCode.OK);
            }

            @Override
            public void onFailure(BillingClientHelper.Error error) {
                codes.add(error.getResponseCode());
            }
        });
        idle();
        // The order shows the cancel was reported before the query's failure.
        assertEquals(Arrays.asList(BillingResponseCode.USER_CANCELED, BillingResponseCode.BILLING_UNAVAILABLE), codes);
    }
}
