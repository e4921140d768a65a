package com.milanix.android.asukaandroid.widget.listViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A row of a {@link BaseRecyclerAdapter}. The constructor inflates the row's layout, so a
 * subclass's field initialisers can look views up in itemView.
 */
public abstract class CommonHolder<T> extends RecyclerView.ViewHolder
{
    public CommonHolder(Context context, ViewGroup root, int layoutResId)
    {
        super(LayoutInflater.from(context).inflate(layoutResId, root, false));
    }

    public abstract void bindData(T data);
}
