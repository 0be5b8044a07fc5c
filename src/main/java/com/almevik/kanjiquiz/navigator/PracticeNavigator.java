package com.almevik.kanjiquiz.navigator;

/** Navigation of the practice screen. */
public interface PracticeNavigator {
}
