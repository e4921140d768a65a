/*
 * Receives the calendar that a date or date-time picker produced.
 */
package com.ralrarix.android.carmanage.Dialog;

import java.util.Calendar;

public interface OnDateSelectListener
{
    void onDateSelect(Calendar calendar);
}
