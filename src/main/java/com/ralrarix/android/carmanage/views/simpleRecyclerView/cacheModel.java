package com.ralrarix.android.carmanage.views.simpleRecyclerView;

import android.view.View;

/**
 * Parsed form of one view's tag. shuxing holds the attributes, value holds the JSON keys, and
 * segments holds the raw comma segments.
 */
public class cacheModel {
    /**
     * 关联关系
     */
    public View view;
    public String[] shuxing;
    public String[] value;
    public String[] segments;
}
