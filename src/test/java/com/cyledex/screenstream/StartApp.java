/*
 * Drives a real app start under Robolectric with native graphics and reports where it ends. An
 * AppDriver launches the launcher screen with no intent and runs until the main screen is reached,
 * collecting the names of the screens it passes. The reached activity is then saved as a
 * screenshot, and its visible texts are printed with that screen order.
 */
package com.cyledex.screenstream;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command (see README): starts the app from its launcher on Robolectric, goes through the start screens as
 * a user pressing OK would, then prints the screen reached with its texts and saves a screenshot.
 * Not a test: Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        // Permissions are granted only when the system property grant equals "true", case ignored,
        // as in -Dgrant=true.
        driver.grantPermissions = Boolean.getBoolean("grant");
        driver.launch(null);
        // The wait defaults to 30 seconds; -Dseconds=60 gives the start a minute.
        Activity reached = driver.runUntil(ScreenStreamActivity.class, Duration.ofSeconds(Long.getLong("seconds", 30)));
        // The path is made absolute so the printed location points at the file whatever the
        // working directory is.
        File shot = new File(System.getProperty("screenshot", "target/start-screen.png")).getAbsoluteFile();
        AppDriver.screenshot(reached, shot);
        System.out.println("Screens: " + String.join(" -> ", driver.screens));
        System.out.println("Screen reached: " + reached.getClass().getName());
        for (String text : AppDriver.visibleTexts(reached.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + shot);
    }
}
