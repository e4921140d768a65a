package com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;

import java.util.List;

/**
 * A support RecyclerView inside a SwipeRefreshLayout: pulling down asks the callback to refresh,
 * scrolling down to the end asks it for more. endRefresh() ends either.
 */
public class MilanixPullRecyclerView extends FrameLayout
{
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private RefreshCallBack callBack;
    private boolean loadingMore;

    public MilanixPullRecyclerView(Context context)
    {
        this(context, null);
    }

    public MilanixPullRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (callBack != null)
                {
                    callBack.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
                if (dy > 0 && !view.canScrollVertically(1) && !loadingMore && !refreshLayout.isRefreshing()
                        && callBack != null)
                {
                    loadingMore = true;
                    callBack.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    public void setAdapter(BaseRecyclerAdapter adapter)
    {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setCallBack(RefreshCallBack callBack)
    {
        this.callBack = callBack;
    }

    /**
     * Shows the list through the adapter, redrawing it even when it is the same list.
     */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data)
    {
        adapter.setItems(data);
    }

    /**
     * Ends the pull refresh and the load-more in progress.
     */
    public void endRefresh()
    {
        refreshLayout.setRefreshing(false);
        loadingMore = false;
    }
}
