package com.milanix.android.asukaandroid.widget.recycleView;

import android.view.ViewGroup;

/**
 * Makes and fills the rows of a {@link RecyclerView}.
 */
public interface UITableViewDelegate
{
    android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType);

    void onBindData(BaseViewHolder holder, int position);
}
