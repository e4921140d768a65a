/*
 * Chains a date picker into a 24-hour time picker. The date step hands its picked copy to an inner
 * listener, which opens the time picker at that copy's hour and minute. It then sets hour, minute
 * and zero seconds on the same copy before passing it to the caller's listener.
 */
package com.ralrarix.android.carmanage.Dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Picks a date, then a time of that day; the listener gets both, seconds cleared.
 */
public class DateTimeSelectDialog2 extends DateSelectDialog2
{
    public DateTimeSelectDialog2(final Context context, Calendar calendar, final OnDateSelectListener listener)
    {
        super(context, calendar, new OnDateSelectListener()
        {
            @Override
            public void onDateSelect(final Calendar picked)
            {
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        picked.set(Calendar.MINUTE, minute);
                        // Milliseconds stay as they were in the starting calendar.
                        picked.set(Calendar.SECOND, 0);
                        listener.onDateSelect(picked);
                    }
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true).show();
            }
        });
    }
}
