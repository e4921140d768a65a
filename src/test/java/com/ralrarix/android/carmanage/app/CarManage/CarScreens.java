package com.ralrarix.android.carmanage.app.CarManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** What the car screens' tests share. */
abstract class CarScreens extends AppTest
{
    /** The pull list of a screen. */
    static RecyclerView list(Activity activity)
    {
        return ((MilanixPullRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a request that shows progress is still running. */
    static boolean busy()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            if (dialog instanceof ProgressDialog && dialog.isShowing())
            {
                return true;
            }
        }
        return false;
    }

    /** No request outlives its test. */
    @After
    public void settle()
    {
        waitFor(() -> !busy());
    }

    /** Opens the screen the activity started last, with the extras it passed, once it has loaded. */
    static <T extends Activity> T follow(Activity from, Class<T> cls)
    {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = open(cls, intent.getExtras());
        waitFor(() -> !busy());
        return next;
    }
}
