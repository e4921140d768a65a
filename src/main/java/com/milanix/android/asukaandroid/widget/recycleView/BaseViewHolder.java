package com.milanix.android.asukaandroid.widget.recycleView;

import android.view.View;

/**
 * A row of a {@link RecyclerView}; the row's view clicks and long clicks reach the holder.
 */
public abstract class BaseViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener
{
    public BaseViewHolder(View itemView)
    {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }
}
