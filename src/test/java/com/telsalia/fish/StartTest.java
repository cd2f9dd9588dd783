/*
 * Starts the app from launch and checks that it ends on MainActivity with the home tab showing a
 * task title served by the backend.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Harness {

    @Test
    public void welcomeRunsToTheHomeTabShowingTheBackendsTasks() {
        Activity main = startApp();
        assertEquals("MainActivity", main.getClass().getSimpleName());
        String text = visibleText(main.getWindow().getDecorView());
        // The whole visible text is passed as the failure message, so a miss shows what the screen
        // held instead.
        assertTrue(text, text.contains("关注抖音号并截图"));
    }
}
