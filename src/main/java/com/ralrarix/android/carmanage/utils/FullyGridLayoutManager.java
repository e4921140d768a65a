package com.ralrarix.android.carmanage.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid for lists inside scrolling screens: the support GridLayoutManager already measures all
 * its rows when its list wraps its content, so such a list shows every row.
 */
public class FullyGridLayoutManager extends GridLayoutManager
{
    public FullyGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }
}
