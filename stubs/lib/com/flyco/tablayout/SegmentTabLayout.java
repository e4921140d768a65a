/*
 * Stand-in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout), which no registry serves.
 * Written from the app's calls only: a row of equal tabs usable in layouts, the current one
 * highlighted; a tap tells the OnTabSelectListener, setCurrentTab moves the highlight silently.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout
{
    /** Current tab: white text on dark orange; other tabs: dark orange text on white. */
    private static final int ACCENT = Color.parseColor("#B34700");
    private static final int PLAIN = Color.WHITE;

    private int currentTab;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Draws one tab per title; the first becomes current. */
    public void setTabData(String[] titles)
    {
        removeAllViews();
        currentTab = 0;
        if (titles == null)
        {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++)
        {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onTabClick(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        highlight();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener)
    {
        this.listener = listener;
    }

    /** Moves the highlight to the given tab without calling the listener. */
    public void setCurrentTab(int position)
    {
        if (position < 0 || position >= getChildCount())
        {
            return;
        }
        currentTab = position;
        highlight();
    }

    private void onTabClick(int position)
    {
        if (position == currentTab)
        {
            if (listener != null)
            {
                listener.onTabReselect(position);
            }
            return;
        }
        setCurrentTab(position);
        if (listener != null)
        {
            listener.onTabSelect(position);
        }
    }

    private void highlight()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            TextView tab = (TextView) getChildAt(i);
            boolean current = i == currentTab;
            tab.setSelected(current);
            tab.setBackgroundColor(current ? ACCENT : PLAIN);
            tab.setTextColor(current ? PLAIN : ACCENT);
        }
    }
}
