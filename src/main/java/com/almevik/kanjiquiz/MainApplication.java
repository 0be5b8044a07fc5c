/*
 * Keeps the running Application in a static field so code without a Context can reach the
 * application context.
 */
package com.almevik.kanjiquiz;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        // Works only after onCreate has set instance.
        return instance.getApplicationContext();
    }
}
