/*
 * Walks the practice screen as a user would, through a MainActivity that TestApp.openPractice
 * opens with a chosen number of stored credits. Each test checks where a tap leads: the game-mode
 * screen with its level range, the kanji detail dialog, or the unlock dialog, and how many credits
 * are left. The credit checks show that opening one level or lesson takes 10 credits. Other tests
 * cover the free try behind a rewarded ad, the ad banner's dependence on a network, and the
 * community button's intent.
 */
package com.almevik.kanjiquiz;

import static com.almevik.kanjiquiz.TestApp.idle;
import static com.almevik.kanjiquiz.TestApp.openPractice;
import static com.almevik.kanjiquiz.TestApp.row;
import static com.almevik.kanjiquiz.TestApp.screen;
import static com.almevik.kanjiquiz.TestApp.shown;
import static com.almevik.kanjiquiz.TestApp.storedCredits;
import static com.almevik.kanjiquiz.TestApp.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almevik.kanjiquiz.view.dialog.KanjiDetailDialog;
import com.almevik.kanjiquiz.view.dialog.UnlockDialog;
import com.almevik.kanjiquiz.view.fragment.GameModeFragment;
import com.almevik.kanjiquiz.view.fragment.HomeFragment;
import com.almevik.kanjiquiz.view.fragment.PracticeFragment;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * Idles first so the switch to the game-mode screen has run; throws if the current screen has
     * no tv_levels view.
     */
    private static String gameLevels(MainActivity activity) {
        idle();
        return ((TextView) screen(activity).getView().findViewById(R.id.tv_levels)).getText().toString();
    }

    private static boolean unlockDialogShown(MainActivity activity) {
        UnlockDialog dialog = shown(activity, UnlockDialog.class);
        // Requires both a shown UnlockDialog and its visible try-free button.
        return dialog != null && dialog.getView().findViewById(R.id.btn_try_free).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startOpensPracticeAndHomeGoesBack() throws Exception {
        MainActivity activity = openPractice(0);
        assertTrue(screen(activity) instanceof PracticeFragment);
        activity.findViewById(R.id.buttonHome).performClick();
        idle();
        assertTrue(screen(activity) instanceof HomeFragment);
    }

    @Test
    public void listShowsLevelsWordsAndCredits() throws Exception {
        MainActivity activity = openPractice(1250);
        RecyclerView list = activity.findViewById(R.id.rcv_word);
        // The practice list's adapter holds 48 items.
        assertEquals(48, list.getAdapter().getItemCount());
        assertEquals("Level 1", ((TextView) row(activity, 0).findViewById(R.id.tv_level)).getText().toString());
        assertEquals("二", ((TextView) word(activity, 1, 1).findViewById(R.id.tv_kanji)).getText().toString());
        // The stored 1250 shows with a thousands separator.
        assertEquals("1,250", ((TextView) activity.findViewById(R.id.tv_credits)).getText().toString());
    }

    @Test
    public void levelAndSeparatorOpenGameModeAndSpendCredits() throws Exception {
        MainActivity activity = openPractice(25);
        // With 25 credits, tapping level 1's title opens levels 1 to 1 and leaves 25 minus 10, so
        // 15.
        row(activity, 0).findViewById(R.id.tv_level).performClick();
        assertEquals("Levels 1 to 1", gameLevels(activity));
        assertEquals(15, storedCredits());

        activity = openPractice(10);
        // Tapping the whole row at position 7, not a level title, opens levels 1 to 7 and takes
        // all 10 credits held.
        row(activity, 7).performClick();
        assertEquals("Levels 1 to 7", gameLevels(activity));
        assertEquals(0, storedCredits());
    }

    @Test
    public void lockedLevelOpensUnlockDialog() throws Exception {
        MainActivity activity = openPractice(9);
        // With 9 credits, one short of a use, tapping row 2's level title opens the unlock dialog
        // and keeps the practice screen.
        row(activity, 2).findViewById(R.id.tv_level).performClick();
        idle();
        assertTrue(unlockDialogShown(activity));
        assertTrue(screen(activity) instanceof PracticeFragment);
    }

    @Test
    public void wordOpensDetailWhosePlayOpensItsLesson() throws Exception {
        MainActivity activity = openPractice(10);
        word(activity, 2, 0).performClick();
        KanjiDetailDialog detail = shown(activity, KanjiDetailDialog.class);
        assertEquals("にち", ((TextView) detail.getView().findViewById(R.id.tv_reading)).getText().toString());
        // Play from the detail opens just that word's level, 2, and spends 10 credits, from 10
        // down to 0.
        detail.getView().findViewById(R.id.btn_play).performClick();
        assertEquals("Levels 2 to 2", gameLevels(activity));
        assertEquals(0, storedCredits());
    }

    @Test
    public void lockedWordAndItsLockOpenUnlockDialog() throws Exception {
        MainActivity activity = openPractice(0);
        // With no credits, tapping a locked word opens the unlock dialog instead of the detail.
        word(activity, 1, 0).performClick();
        idle();
        assertTrue(unlockDialogShown(activity));
        assertNull(shown(activity, KanjiDetailDialog.class));

        activity = openPractice(100);
        // With 100 credits the lock icon still opens the unlock dialog.
        word(activity, 1, 0).findViewById(R.id.tv_lock).performClick();
        idle();
        assertTrue(unlockDialogShown(activity));
    }

    @Test
    public void tryFreeOnWordOpensItsDetail() throws Exception {
        MainActivity activity = openPractice(0);
        word(activity, 4, 1).performClick();
        idle();
        // Try free needs no credits: with 0 credits the detail of level 4's second word opens.
        shown(activity, UnlockDialog.class).getView().findViewById(R.id.btn_try_free).performClick();
        idle();
        KanjiDetailDialog detail = shown(activity, KanjiDetailDialog.class);
        assertEquals("川", ((TextView) detail.getView().findViewById(R.id.tv_kanji)).getText().toString());
    }

    @Test
    public void tryFreeOnLevelOpensGameMode200msAfterTheAd() throws Exception {
        MainActivity activity = openPractice(0);
        row(activity, 4).findViewById(R.id.tv_level).performClick();
        idle();
        shown(activity, UnlockDialog.class).getView().findViewById(R.id.btn_try_free).performClick();
        // Right after try free the screen is still the practice list; the game-mode screen comes
        // only once the main looper's clock moves on 200 ms.
        idle();
        assertTrue(screen(activity) instanceof PracticeFragment);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Levels 5 to 5", gameLevels(activity));
        // The free try leaves the 0 credits untouched.
        assertEquals(0, storedCredits());
    }

    @Test
    public void bannerShowsOneAdViewOnlyWithNetwork() throws Exception {
        MainActivity activity = openPractice(0);
        LinearLayout ads = activity.findViewById(R.id.root_ads);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // With a network, the banner holds exactly one AdView.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        android.net.ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        // freshProcess resets only static fields, so this null network lasts for the reopen below,
        // where the banner is GONE.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity = openPractice(0);
        assertEquals(View.GONE, activity.<View>findViewById(R.id.root_ads).getVisibility());
    }

    @Test
    public void communityButtonOpensItsAddress() throws Exception {
        MainActivity activity = openPractice(0);
        activity.findViewById(R.id.buttonTest).performClick();
        // Robolectric records the started intent instead of launching it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app-community.example/", intent.getDataString());
    }
}
