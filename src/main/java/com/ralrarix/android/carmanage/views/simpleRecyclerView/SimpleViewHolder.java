/*
 * Indexes every view with an id in a row by that id, walking the row once at construction, so
 * DataBindHelper can read the views from mViews. byId() falls back to findViewById for ids the
 * walk did not record.
 */
package com.ralrarix.android.carmanage.views.simpleRecyclerView;

import android.view.View;
import android.view.ViewGroup;

import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class SimpleViewHolder extends BaseViewHolder {
    private View itemview;
    public Map<Integer, View> mViews;
    public SimpleViewHolder(View itemView) {
        super(itemView);
        itemview=itemView;


        initArray(itemView);
    }

    private void initArray(View itemView) {
        mViews = new HashMap<Integer, View>();
        traversalView(itemView);
    }

    public View byId(int id) {
        View view = mViews.get(id);
        if (view==null){
            view = itemview.findViewById(id);
            // A missing id stores null, so the lookup repeats on the next call.
            mViews.put(id, view);
        }
        return view;
    }

    /**
     * Recurses into nested groups and records groups and leaves that have ids; when two views
     * share an id, the one visited later wins.
     */
    public void traversalView(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup viewgroup = (ViewGroup) v;
            int count = viewgroup.getChildCount();
            if (viewgroup.getId()!=View.NO_ID){
                mViews.put(viewgroup.getId(),viewgroup);
            }
            for (int i = 0; i < count; i++) {
                View view = viewgroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    traversalView(view);
                } else {
                    if (view.getId()!=View.NO_ID){
                        mViews.put(view.getId(),view);
                    }
                }
            }
        } else {
            if (v.getId()!=View.NO_ID){
                mViews.put(v.getId(),v);
            }
        }
    }


    /**
     * Clicks and long clicks are not handled; returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
