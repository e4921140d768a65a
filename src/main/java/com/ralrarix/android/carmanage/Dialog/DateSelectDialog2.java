package com.ralrarix.android.carmanage.Dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date, starting at the given one; the listener gets a copy with the picked day.
 */
public class DateSelectDialog2 extends DatePickerDialog
{
    public DateSelectDialog2(Context context, final Calendar calendar, final OnDateSelectListener listener)
    {
        super(context, new OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                Calendar picked = (Calendar) calendar.clone();
                picked.set(year, month, dayOfMonth);
                listener.onDateSelect(picked);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
