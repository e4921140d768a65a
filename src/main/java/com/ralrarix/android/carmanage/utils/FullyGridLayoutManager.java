package com.ralrarix.android.carmanage.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that measures all its rows when its list wraps its content, so a list inside a
 * scrolling screen shows every row.
 */
public class FullyGridLayoutManager extends GridLayoutManager
{
    public FullyGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }
}
