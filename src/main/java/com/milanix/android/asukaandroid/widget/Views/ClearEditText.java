package com.milanix.android.asukaandroid.widget.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its end while it has focus and text; a tap on the button
 * empties it.
 */
public class ClearEditText extends EditText
{
    private final Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                updateClearButton();
            }
        });
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton()
    {
        Drawable[] d = getCompoundDrawablesRelative();
        boolean show = isFocused() && length() > 0;
        setCompoundDrawablesRelative(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null)
        {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int width = clearDrawable.getBounds().width() + getPaddingEnd();
            boolean onButton = rtl ? event.getX() < width : event.getX() > getWidth() - width;
            if (onButton)
            {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
