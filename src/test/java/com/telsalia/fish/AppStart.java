/*
 * Starts the app to the home tab, lays the whole window out at a fixed 1080 by 1920 pixels and
 * draws it into a bitmap. The bitmap is saved as a PNG, and the test prints the activity name, the
 * visible text and the file path. Native graphics mode makes the drawing produce real pixels.
 */
package com.telsalia.fish;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: backend stand-in on loopback, WelcomeActivity on to MainActivity's home tab, its text and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Harness {

    @Test
    public void start() throws Exception {
        Activity main = startApp();
        waitUntil(() -> true);
        View root = main.getWindow().getDecorView().getRootView();
        // Measuring and laying out explicitly gives the drawing a fixed size whatever display
        // Robolectric emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + main.getClass().getSimpleName() + "\n" + visibleText(root) + "== screenshot: " + png.getAbsolutePath());
    }
}
