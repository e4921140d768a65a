package com.ralrarix.android.carmanage.app.CarManage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;


/** What the car screens' tests share. */
abstract class CarScreens extends AppTest
{
    /** The pull list of a screen. */
    static RecyclerView list(Activity activity)
    {
        return ((MilanixPullRecyclerView) activity.findViewById(R.id.recyclerView)).getRecyclerView();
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
