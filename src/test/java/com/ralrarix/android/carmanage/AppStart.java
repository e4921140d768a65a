package com.ralrarix.android.carmanage;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): with the backend stand-in up, launches the launcher screen, lets the
 * splash count down into the screen that follows and prints that screen's title and texts.
 */
public class AppStart extends AppTest
{
    @Test
    public void start()
    {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity flash = start(launcher);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity screen = follow(flash);
        System.out.println("Screen: " + screen.getTitle());
        System.out.println("Texts: " + visibleTexts(screen.getWindow().getDecorView()));
    }
}
