/*
 * Loads all words from the raw file into listWordInfo and the purchased levels 1 to 42 into
 * unlocks; neither has a value until init runs. Purchases are kept as preference flags that
 * updatePurchaseLesson sets, after which the unlock list is rebuilt. Both LiveData values are
 * written with setValue, so these methods must be called on the main thread.
 */
package com.almevik.kanjiquiz.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.almevik.core.helper.PrefUtils;
import com.almevik.core.mvvm.BaseViewModel;
import com.almevik.kanjiquiz.MainApplication;
import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.model.Lesson;
import com.almevik.kanjiquiz.model.Wordinfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The practice words, read from res/raw/words.tsv (lesson, kanji, reading and meaning a line), and
 * the purchased lessons, stored in preferences as "purchased_lesson_N" = 1.
 */
public class PracticeViewModel extends BaseViewModel {
    private static final int LEVELS = 42;
    private static final String PURCHASED_LESSON = "purchased_lesson_";

    private final MutableLiveData<ArrayList<Wordinfo>> listWordInfo = new MutableLiveData<>();
    private final MutableLiveData<List<Lesson>> unlocks = new MutableLiveData<>();

    public MutableLiveData<ArrayList<Wordinfo>> getMutableLiveDataListWordInfo() {
        return listWordInfo;
    }

    public LiveData<List<Lesson>> getUnlocks() {
        return unlocks;
    }

    /** Loads the words into a new list each time, and the purchased lessons. */
    public void init() {
        Context context = MainApplication.getAppContext();
        ArrayList<Wordinfo> words = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.words), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields, so a line with an empty meaning gives 3
                // fields and is skipped, as are blank lines and lines with extra tabs.
                String[] fields = line.split("\t");
                if (fields.length == 4) {
                    // A first field that is not an integer throws NumberFormatException and ends
                    // the load.
                    words.add(new Wordinfo(Integer.parseInt(fields[0]), fields[1], fields[2], fields[3]));
                }
            }
        } catch (IOException e) {
            // A read failure becomes unchecked, so init throws and publishes no partial list.
            throw new UncheckedIOException(e);
        }
        // Published only after the whole file has been read, so observers never see a half-filled
        // list.
        listWordInfo.setValue(words);
        loadUnlocks();
    }

    public void updatePurchaseLesson(int lesson) {
        // A lesson above 42 is saved but never read back by loadUnlocks.
        PrefUtils.savePreferences(MainApplication.getAppContext(), PURCHASED_LESSON + lesson, 1);
        loadUnlocks();
    }

    private void loadUnlocks() {
        List<Lesson> lessons = new ArrayList<>();
        for (int level = 1; level <= LEVELS; level++) {
            // Only a stored 1 counts, and a missing key reads as 0; each call reads all 42 keys
            // and posts a fresh list even when nothing changed.
            if (PrefUtils.getPreferences(MainApplication.getAppContext(), PURCHASED_LESSON + level, 0) == 1) {
                lessons.add(new Lesson(level));
            }
        }
        unlocks.setValue(lessons);
    }
}
