/*
 * Formats a millisecond timestamp with the caller's pattern, using Chinese locale names in the
 * default time zone.
 */
package com.ralrarix.android.carmanage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerHelper
{
    public static String getFromatDate(String pattern, long millis)
    {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
