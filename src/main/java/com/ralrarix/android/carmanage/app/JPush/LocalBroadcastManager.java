package com.ralrarix.android.carmanage.app.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Hands registrations on to the support LocalBroadcastManager, so that what MyReceiver sends
 * through the support class reaches receivers registered here.
 */
public class LocalBroadcastManager
{
    private final android.support.v4.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context)
    {
        manager = android.support.v4.content.LocalBroadcastManager.getInstance(context);
    }

    public static LocalBroadcastManager getInstance(Context context)
    {
        return new LocalBroadcastManager(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        manager.unregisterReceiver(receiver);
    }
}
