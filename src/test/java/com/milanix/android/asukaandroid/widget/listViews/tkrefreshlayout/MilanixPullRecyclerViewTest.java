/*
 * Robolectric tests for the pull-to-refresh list. They cover rebinding after data changes,
 * load-more triggered by scrolling to the end, and pull refresh. Each test builds a fresh list in
 * a blank activity, with an adapter of single-text rows and a callback that only counts refreshes
 * and loads. Rows accumulate in one JSONArray, which every call hands to setData again.
 */
package com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.ralrarix.android.carmanage.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pull list: rows from setData, refresh on a pull down, more at the end. */
@RunWith(RobolectricTestRunner.class)
public class MilanixPullRecyclerViewTest
{
    private MilanixPullRecyclerView list;
    /**
     * The same array instance is passed to setData each time, so the list must notice changes made
     * to an array it already holds.
     */
    private final JSONArray rows = new JSONArray();
    private int refreshes;
    private int loads;

    /**
     * Binds a row's "name" into the layout's text view.
     */
    private static class Holder extends CommonHolder<JSONObject>
    {
        private final TextView text = (TextView) itemView.findViewById(R.id.action_text);

        Holder(Context context, ViewGroup root)
        {
            super(context, root, R.layout.notification_action);
        }

        @Override
        public void bindData(JSONObject data)
        {
            text.setText(data.getString("name"));
        }
    }

    @Before
    public void setUp()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        list = new MilanixPullRecyclerView(activity);
        activity.setContentView(list);
        list.setAdapter(new BaseRecyclerAdapter<JSONObject>()
        {
            @Override
            public CommonHolder<JSONObject> setViewHolder(ViewGroup parent)
            {
                return new Holder(parent.getContext(), parent);
            }
        });
        list.setCallBack(new RefreshCallBack()
        {
            @Override
            public void onRefresh()
            {
                refreshes++;
            }

            @Override
            public void onLoadMore()
            {
                loads++;
            }
        });
    }

    private void addRows(int n)
    {
        // New rows continue the numbering from the current size; after one row, addRows(1) adds
        // "row1".
        for (int i = rows.size(), end = rows.size() + n; i < end; i++)
        {
            JSONObject row = new JSONObject();
            row.put("name", "row" + i);
            rows.add(row);
        }
        list.setData(rows);
        // Running the main looper's queued work lets the list apply the data and lay out before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSameListAgainAfterItChanged()
    {
        addRows(1);
        addRows(1);
        // Both rows are laid out, so the second setData of the same array was not ignored.
        assertEquals(2, list.getRecyclerView().getChildCount());
        View second = list.getRecyclerView().getChildAt(1);
        assertEquals("row1", ((TextView) second.findViewById(R.id.action_text)).getText().toString());
    }

    @Test
    public void scrollingToTheEndLoadsMoreOnceUntilEndRefresh()
    {
        addRows(40);
        // A 100-pixel scroll over 40 rows does not reach the end, so no load fires.
        list.getRecyclerView().scrollBy(0, 100);
        assertEquals(0, loads);
        // Scrolling far past the end fires load-more once.
        list.getRecyclerView().scrollBy(0, 100000);
        assertEquals(1, loads);
        addRows(40);
        list.getRecyclerView().scrollBy(0, 100000);
        // A second trip to the end with more rows fires nothing, because the earlier load has not
        // been ended.
        assertEquals(1, loads);
        // endRefresh clears the loading state, so the next trip to the end loads again and the
        // count reaches 2.
        list.endRefresh();
        addRows(40);
        list.getRecyclerView().scrollBy(0, 100000);
        assertEquals(2, loads);
    }

    @Test
    public void pullRefreshReachesTheCallBackAndEndRefreshStopsIt() throws Exception
    {
        addRows(40);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getRecyclerView().getParent();
        // The layout asks its listener once the pull is released and the spinner has moved, which
        // needs real drawing; the listener is called as the layout would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set to refreshing first, as the layout does before calling its listener.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, refreshes);
        // No load-more while refreshing.
        list.getRecyclerView().scrollBy(0, 100000);
        // The earlier refresh is still open, so reaching the end does not call onLoadMore.
        assertEquals(0, loads);
        list.endRefresh();
        // endRefresh also stops the spinner of the enclosing SwipeRefreshLayout.
        assertFalse(refresh.isRefreshing());
    }
}
