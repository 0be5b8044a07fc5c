/*
 * Immutable word record built by PracticeViewModel from one line of the words file; the lesson
 * number groups the words into the rows of the practice list.
 */
package com.almevik.kanjiquiz.model;

/** A kanji word of one lesson (level), as listed in res/raw/words.tsv. */
public class Wordinfo {
    /**
     * LessonListAdapter compares this with a row's level number to pick that row's words.
     */
    private final int lesson;
    private final String kanji;
    private final String reading;
    private final String meaning;

    public Wordinfo(int lesson, String kanji, String reading, String meaning) {
        this.lesson = lesson;
        this.kanji = kanji;
        this.reading = reading;
        this.meaning = meaning;
    }

    public int getLesson() {
        return lesson;
    }

    public String getKanji() {
        return kanji;
    }

    public String getReading() {
        return reading;
    }

    public String getMeaning() {
        return meaning;
    }
}
