/*
 * Runs the app under Robolectric on a 360 by 640 dp xhdpi screen, 720 by 1280 pixels, with native
 * graphics so drawing produces real pixels. The test takes MainActivity through setup, lets the
 * main looper finish pending work such as the home fragment transaction, then saves the window's
 * root view as a PNG.
 */
package com.almevik.kanjiquiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app (README: mvn test -Dtest=AppStart) and draws its first screen to target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit only queues the fragment transaction; idling the main looper runs it, so the home
        // screen is in the view tree before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "target/home.png");
    }

    /** Draws a view to a PNG file. */
    public static void save(View root, String path) throws Exception {
        // Sized to the laid-out view; a view of zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // compress returns false when it cannot write the PNG, which fails the test; PNG is
            // lossless, so the quality of 100 is ignored.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("SCREENSHOT " + root.getWidth() + "x" + root.getHeight() + " -> " + path);
    }
}
