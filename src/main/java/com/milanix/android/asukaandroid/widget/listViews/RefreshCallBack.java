package com.milanix.android.asukaandroid.widget.listViews;

/**
 * The requests of a pull list: reload from the start, or the next page at the end.
 */
public interface RefreshCallBack
{
    void onRefresh();

    void onLoadMore();
}
