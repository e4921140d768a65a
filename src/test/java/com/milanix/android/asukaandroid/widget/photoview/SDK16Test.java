/*
 * Checks that SDK16.postOnAnimation defers a runnable to the next animation frame. Idling the
 * looper alone must not run it; only advancing the paused clock by one frame delay does.
 */
package com.milanix.android.asukaandroid.widget.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SDK16Test
{
    @Test
    public void runnableRunsOnTheNextFrame()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // Layout and attach work settles first, so later idling runs only the posted runnable.
        shadowOf(Looper.getMainLooper()).idle();
        AtomicInteger runs = new AtomicInteger();
        // Frames come only when the clock reaches them, as on a device.
        ShadowChoreographer.setPaused(true);

        SDK16.postOnAnimation(view, runs::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        // No frame is due yet, so the runnable must still be waiting.
        assertEquals(0, runs.get());

        // Advancing by exactly one frame delay makes the next frame due, and that runs the
        // runnable once.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        assertEquals(1, runs.get());
    }
}
