package com.ralrarix.android.carmanage.utils;

public class CarNumberUtil
{
    public static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    /**
     * A mainland plate: a province character, the city letter, then five (ordinary) or six
     * (new energy) letters and digits; plates use no I or O after the city letter.
     */
    public static boolean isCarnumberNO(String carNumber)
    {
        return carNumber != null && carNumber.matches("[" + PROVINCES + "][A-Z][A-HJ-NP-Z0-9]{5,6}");
    }
}
