package com.milanix.android.asukaandroid.widget.listViews;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Binds each element of the list that a MilanixPullRecyclerView hands it to a row made by
 * setViewHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonHolder<T>>
{
    private List<T> items;

    public abstract CommonHolder<T> setViewHolder(ViewGroup parent);

    /**
     * Shows the list (null shows none), redrawing it even when it is the same list.
     */
    public void setItems(List<T> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public CommonHolder<T> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(CommonHolder<T> holder, int position)
    {
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }
}
