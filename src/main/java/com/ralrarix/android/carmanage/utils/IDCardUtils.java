/*
 * Validates an 18-character ID number in four steps, and each step can reject it: the overall
 * shape, the two-digit region prefix, a real past birth date, and a weighted check character over
 * the first seventeen digits.
 */
package com.ralrarix.android.carmanage.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IDCardUtils
{
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final String CHECK_CHARS = "10X98765432";

    private static final String PROVINCE_CODES =
            "11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91";

    /**
     * An 18-character ID number: a known province code, a real birth date not in the future,
     * and the check character of the first seventeen digits.
     */
    public static boolean isIDCard(String idCard) throws ParseException
    {
        // The pattern fixes the length at 18 and the birth year at 1800–2099, and allows an upper-
        // or lower-case X only in the last place, so every later charAt and substring index is in
        // range.
        if (idCard == null || !idCard.matches("\\d{6}(18|19|20)\\d{9}[0-9Xx]"))
        {
            return false;
        }
        // Each code in the list is two digits between commas, so a two-digit prefix matches only a
        // whole code.
        if (!PROVINCE_CODES.contains(idCard.substring(0, 2)))
        {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 20230230 instead of rolling them into
        // March.
        format.setLenient(false);
        // This parse overload returns null on failure instead of throwing.
        Date birth = format.parse(idCard.substring(6, 14), new ParsePosition(0));
        if (birth == null || birth.after(new Date()))
        {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++)
        {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum modulo 11 picks the expected character; for example, a sum of 13 gives index 2,
        // which is 'X'. Upper-casing the last character accepts a lower-case x.
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
