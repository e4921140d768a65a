package com.ralrarix.android.carmanage.utils;

public class PhoneUtils
{
    /** A mainland mobile number: eleven digits, "1" then 3 to 9. */
    public static boolean isMobileNO(String mobile)
    {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
