package com.almevik.kanjiquiz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.almevik.core.helper.PrefUtils;
import com.almevik.kanjiquiz.util.BillingClientHelper;
import com.almevik.kanjiquiz.viewmodel.UserViewModel;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a user would, for the tests. */
final class TestApp {
    private TestApp() {
    }

    /** Stores the credits, then opens the launcher activity in a fresh process and the practice screen. */
    static MainActivity openPractice(int credits) throws Exception {
        freshProcess();
        PrefUtils.savePreferences(RuntimeEnvironment.getApplication(), "user_credits", credits);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.btn_practice).performClick();
        idle();
        return activity;
    }

    /**
     * Static state as a new process has it: Robolectric keeps statics from test to test, and drops the
     * main looper's messages, so a LiveData value posted at the end of an earlier test would block
     * every later post, and ButterKnife's click debounce would stay off.
     */
    static void freshProcess() throws Exception {
        setStatic(BillingClientHelper.class, "instance", null);
        setStatic(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        setStatic(UserViewModel.class, "credits", new MutableLiveData<>(0));
        setStatic(UserViewModel.class, "showAds", new MutableLiveData<>(true));
        setStatic(UserViewModel.class, "isSubscribe", new MutableLiveData<>(false));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The practice list's row at the position, laid out. */
    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcv_word);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A word of the level in the practice list. */
    static View word(MainActivity activity, int level, int index) {
        RecyclerView words = row(activity, level - 1).findViewById(R.id.rcv_words);
        return words.getChildAt(index);
    }

    static int storedCredits() {
        return PrefUtils.getPreferences(RuntimeEnvironment.getApplication(), "user_credits", 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The shown fragment of the given type (a dialog), or null. */
    static <T> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
