/*
 * Holds just the level number that PracticeViewModel found purchased.
 */
package com.almevik.kanjiquiz.model;

/** A purchased lesson (level). */
public class Lesson {
    private final int id;

    public Lesson(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
