package com.ralrarix.android.carmanage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrarix.android.carmanage.app.UserCenter.UI.FlashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (README): with the backend stand-in up, launches the launcher screen, lets the
 * splash count down into the screen that follows and prints that screen's title and texts.
 */
public class AppStart extends AppTest
{
    @Test
    public void start() throws Exception
    {
        Activity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(flash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        System.out.println("Screen: " + screen.getTitle());
        System.out.println("Texts: " + visibleTexts(screen.getWindow().getDecorView()));
    }
}
