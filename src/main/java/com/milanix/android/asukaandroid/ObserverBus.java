package com.milanix.android.asukaandroid;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' message bus: every live MilanixActivity and MilanixFragment that has run initView
 * is registered until it is destroyed. Used on the main thread only.
 */
final class ObserverBus
{
    private static final List<Object> OBSERVERS = new ArrayList<>();

    private ObserverBus()
    {
    }

    static void register(Object observer)
    {
        if (!OBSERVERS.contains(observer))
        {
            OBSERVERS.add(observer);
        }
    }

    static void unregister(Object observer)
    {
        OBSERVERS.remove(observer);
    }

    /**
     * Puts "type" into data and hands it to every observer, the sender included.
     */
    static void send(String type, JSONObject data)
    {
        if (data == null)
        {
            data = new JSONObject();
        }
        data.put("type", type);
        // A copy, because a receiver may finish a screen or open one while the message goes round.
        for (Object observer : new ArrayList<>(OBSERVERS))
        {
            if (!OBSERVERS.contains(observer))
            {
                continue;
            }
            if (observer instanceof MilanixActivity)
            {
                ((MilanixActivity) observer).oberserMsg(type, data);
            } else
            {
                ((MilanixFragment) observer).oberserMsg(type, data);
            }
        }
    }
}
