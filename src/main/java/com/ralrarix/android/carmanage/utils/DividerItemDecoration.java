/*
 * Reserves a thin strip below or to the right of each list item and paints it gray. getItemOffsets
 * makes the space and onDraw fills it, and both ask hasLine, so the last item is treated the same
 * way in each.
 */
package com.ralrarix.android.carmanage.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel lines between items: orientation 1 draws a line under each item, 0 a line at its
 * right; both together draw a grid. The last item gets its line only when drawLast is set.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final int orientation;

    private final boolean drawLast;

    private final int size;

    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, boolean drawLast)
    {
        this.orientation = orientation;
        this.drawLast = drawLast;
        // Half the screen density, rounded, never below 1 pixel: density 3 gives 2, density 2
        // gives 1, density 0.75 gives 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (hasLine(view, parent))
        {
            // Any orientation other than 1 is treated as a vertical line at the right edge.
            if (orientation == 1)
            {
                outRect.bottom = size;
            }
            else
            {
                outRect.right = size;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent))
            {
                continue;
            }
            if (orientation == 1)
            {
                // The strip starts at the child's bottom edge, inside the offset reserved in
                // getItemOffsets.
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
            else
            {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }

    private boolean hasLine(View view, RecyclerView parent)
    {
        // With no adapter every item gets a line; otherwise only the item at position itemCount -
        // 1 is skipped.
        return drawLast || parent.getAdapter() == null
                || parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1;
    }
}
