/*
 * Checks that the app's own `LocalBroadcastManager` in this package works with the support
 * library's. A receiver registered through the app's class gets a broadcast sent synchronously
 * through the support class, and gets nothing after it is unregistered. The two classes are told
 * apart here only by the fully qualified support name.
 */
package com.ralrarix.android.carmanage.app.JPush;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MyReceiver sends through the support manager; MainActivity registers through the app's one. */
@RunWith(RobolectricTestRunner.class)
public class LocalBroadcastManagerTest
{
    @Test
    public void supportBroadcastReachesReceiverRegisteredHere()
    {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver adds each broadcast's "message" extra, so the list holds one entry per
        // delivery.
        final List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                received.add(intent.getStringExtra("message"));
            }
        };
        // The unqualified name resolves to this package's class, not the support library's.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("push"));
        // `sendBroadcastSync` delivers before it returns, so the receiver has run by the next
        // line.
        android.support.v4.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcastSync(new Intent("push").putExtra("message", "hello"));
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        // This broadcast comes after unregistering. If it arrived it would add "late" and the size
        // check would fail.
        android.support.v4.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcastSync(new Intent("push").putExtra("message", "late"));
        assertEquals(1, received.size());
        assertEquals("hello", received.get(0));
    }
}
