/*
 * Stand-in for the NiceSpinner widget (org.angmarch.views), which no registry serves.
 * Written from the app's calls only: a text view usable in layouts that shows the selected item;
 * a tap opens the list in a dialog, and picking an item selects it and tells the
 * AdapterView.OnItemSelectedListener its position in the attached list.
 */
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView
{
    private final List<Object> items = new ArrayList<Object>();
    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    public NiceSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showList();
            }
        });
    }

    /**
     * Replaces the items and selects the first one (if any) without calling the listener.
     * A null list is treated as empty.
     */
    public void attachDataSource(List<?> dataSource)
    {
        items.clear();
        if (dataSource != null)
        {
            items.addAll(dataSource);
        }
        select(items.isEmpty() ? -1 : 0);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
    {
        onItemSelectedListener = listener;
    }

    /** The text shown for an item: a JSON object's "name", otherwise the item's text. */
    private static String label(Object item)
    {
        if (item instanceof JSONObject && ((JSONObject) item).containsKey("name"))
        {
            String name = ((JSONObject) item).getString("name");
            return name == null ? "" : name;
        }
        return String.valueOf(item);
    }

    private void select(int index)
    {
        setText(index < 0 ? "" : label(items.get(index)));
    }

    private void showList()
    {
        if (items.isEmpty())
        {
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++)
        {
            labels[i] = label(items.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        select(which);
                        if (onItemSelectedListener != null)
                        {
                            // There is no AdapterView here, so the parent is null.
                            onItemSelectedListener.onItemSelected(null, NiceSpinner.this, which, which);
                        }
                    }
                })
                .show();
    }
}
