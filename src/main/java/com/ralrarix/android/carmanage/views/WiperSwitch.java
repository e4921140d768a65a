/*
 * Draws a pill-shaped on/off switch with a white knob and flips its state on each click. The touch
 * handler, and also accessibility clicks, go through performClick. That method inverts the flag,
 * redraws the view and then tells the listener.
 */
package com.ralrarix.android.carmanage.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A two-state switch that starts off; a tap flips it and tells the listener.
 */
public class WiperSwitch extends View
{
    public interface OnChangedListener
    {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

    /**
     * The switch starts unchecked, and only performClick changes this flag.
     */
    private boolean checked;

    private OnChangedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();

    public WiperSwitch(Context context)
    {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 52 × 30 dp, which the parent's measure spec can override.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float h = getHeight();
        float w = getWidth();
        rect.set(0, 0, w, h);
        paint.setColor(checked ? 0xFF1E88E5 : 0xFFBDBDBD);
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob is inset by a tenth of the height; for h = 30 the radius is 12, which leaves a
        // 3-pixel margin.
        float r = h / 2 - h / 10;
        // The knob's centre sits at h/2 from the left or right end, so it lines up with the pill's
        // rounded cap.
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled())
        {
            performClick();
        }
        // Returning true for every action keeps the whole gesture here, so ACTION_UP arrives; a
        // release on a disabled switch is consumed without flipping it.
        return true;
    }

    @Override
    public boolean performClick()
    {
        checked = !checked;
        invalidate();
        if (listener != null)
        {
            // The listener sees the state that has already been changed.
            listener.OnChanged(this, checked);
        }
        return super.performClick();
    }
}
