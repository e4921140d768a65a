package com.milanix.android.asukaandroid.widget.recycleView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A view around a support RecyclerView whose rows come from a {@link UITableViewDelegate} and a
 * list. It starts with a vertical linear layout manager.
 */
public class RecyclerView extends FrameLayout
{
    private final android.support.v7.widget.RecyclerView recyclerView;
    private final Adapter adapter = new Adapter();
    private UITableViewDelegate delegate;
    private List<?> datas;

    public RecyclerView(Context context)
    {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        recyclerView = new android.support.v7.widget.RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public android.support.v7.widget.RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    public void setDelegate(UITableViewDelegate delegate)
    {
        this.delegate = delegate;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the list (null shows none); call again after changing the same list to redraw it.
     */
    public void setDataSource(List<?> datas)
    {
        this.datas = datas;
        adapter.notifyDataSetChanged();
    }

    private class Adapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>
    {
        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return delegate.getItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
        {
            delegate.onBindData((BaseViewHolder) holder, position);
        }

        @Override
        public int getItemCount()
        {
            return delegate == null || datas == null ? 0 : datas.size();
        }
    }
}
