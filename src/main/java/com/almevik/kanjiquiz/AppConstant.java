package com.almevik.kanjiquiz;

/** The app's shared constants, implemented by its screens, dialogs and view models. */
public interface AppConstant {
}
