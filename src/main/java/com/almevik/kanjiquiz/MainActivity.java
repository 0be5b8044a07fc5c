/*
 * Hosts the app's screens in R.id.container and shows the home screen first.
 */
package com.almevik.kanjiquiz;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.almevik.kanjiquiz.view.fragment.HomeFragment;

/** The launcher activity: opens on the home screen. */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the screen it had, so adding here again
        // would put a second home screen over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, HomeFragment.newInstance()).commit();
        }
    }
}
