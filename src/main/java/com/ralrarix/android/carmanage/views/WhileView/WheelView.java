package com.ralrarix.android.carmanage.views.WhileView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel that the listeners of this package name; nothing in the app scrolls one yet.
 */
public class WheelView extends View
{
    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
