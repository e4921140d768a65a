/*
 * Stand-in for the push SDK's JPushInterface (cn.jpush.android.api), which no registry serves.
 * Written from the app's calls only. No push service is rebuilt: pushes reach the app as the
 * broadcasts MyReceiver handles. This class keeps the app's push state (the stopped flag and the
 * alias) in the app's SharedPreferences, clears the app's notifications and answers alias
 * requests at once through the callback. resumePush ends a stop.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

public final class JPushInterface
{
    /** Result code of a request that succeeded. */
    private static final int SUCCESS = 0;

    private static final String PREFS = "push_stand_in";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";

    private JPushInterface()
    {
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True after stopPush until push is resumed. */
    public static boolean isPushStopped(Context context)
    {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** Resumes push after stopPush. */
    public static void resumePush(Context context)
    {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    /**
     * Called when a screen leaves the front. The stand-in keeps no per-screen state, so there is
     * nothing to record.
     */
    public static void onPause(Context context)
    {
    }

    /** Removes every notification this app has posted. */
    public static void clearAllNotifications(Context context)
    {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
        {
            manager.cancelAll();
        }
    }

    /** Marks push as stopped for this app. */
    public static void stopPush(Context context)
    {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    /**
     * Stores the alias for this app (an empty alias clears it) and reports success to the
     * callback at once, on the calling thread.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback)
    {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias == null || alias.isEmpty())
        {
            editor.remove(KEY_ALIAS);
        }
        else
        {
            editor.putString(KEY_ALIAS, alias);
        }
        editor.apply();
        if (callback != null)
        {
            Set<String> tags = Collections.emptySet();
            callback.gotResult(SUCCESS, alias, tags);
        }
    }
}
