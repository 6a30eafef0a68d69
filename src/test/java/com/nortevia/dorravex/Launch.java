package com.nortevia.dorravex;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): Android's part under Robolectric. Starts the backend stand-in, routes HTTP(S) to
 * it, launches StartUpActivity as the launcher would, lets the app settle, prints the screen reached with its
 * visible texts and saves a PNG of it (target/screen.png). -Dterms=accepted starts as after accepting the terms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Host.backend();
        if ("accepted".equals(System.getProperty("terms"))) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("isTermsAccepted", true).commit();
        }
        Activity shown = Host.open(StartUpActivity.class, new Intent(Intent.ACTION_MAIN));
        System.out.println("SCREEN: " + shown.getClass().getName());
        System.out.println("TEXTS: " + Host.texts(shown));
        Host.screenshot(shown, "target/screen.png");
        System.out.println("PNG: target/screen.png");
    }
}
