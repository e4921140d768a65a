/*
 * Pins the plate, mobile and ID number checks with one or more valid samples and several invalid
 * ones each, calling the static utilities directly.
 */
package com.ralrarix.android.carmanage.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks of the plate, mobile number and ID number fields. */
public class InputRulesTest
{
    @Test
    public void plateNeedsProvinceCityLetterAndFiveOrSixMarks()
    {
        // A province character, a letter, then five marks.
        assertTrue(CarNumberUtil.isCarnumberNO("京A12345"));
        // Six marks after the letter are accepted too.
        assertTrue(CarNumberUtil.isCarnumberNO("粤BD12345"));
        assertFalse(CarNumberUtil.isCarnumberNO("AA12345"));
        assertFalse(CarNumberUtil.isCarnumberNO("京112345"));
        // Four marks are too few.
        assertFalse(CarNumberUtil.isCarnumberNO("京A1234"));
        // Five marks, but the letter O is not accepted as one.
        assertFalse(CarNumberUtil.isCarnumberNO("京A1234O"));
    }

    @Test
    public void mobileIsElevenDigitsFromOneThreeToOneNine()
    {
        assertTrue(PhoneUtils.isMobileNO("13812345678"));
        // A 12 prefix is outside 13 to 19.
        assertFalse(PhoneUtils.isMobileNO("12812345678"));
        assertFalse(PhoneUtils.isMobileNO("1381234567"));
        // Null returns false instead of throwing.
        assertFalse(PhoneUtils.isMobileNO(null));
    }

    @Test
    public void idNumberNeedsRegionRealDateAndCheckCharacter() throws Exception
    {
        assertTrue(IDCardUtils.isIDCard("11010519491231002X"));
        // A lowercase x is accepted as the check character.
        assertTrue(IDCardUtils.isIDCard("11010519491231002x"));
        assertTrue(IDCardUtils.isIDCard("320102198808081237"));
        // Same number as above with its last digit changed, so the check character fails.
        assertFalse(IDCardUtils.isIDCard("320102198808081238"));
        // The birth part names 30 February, which does not exist.
        assertFalse(IDCardUtils.isIDCard("440304199002301232"));
        // Another impossible birth date fails the same way.
        assertFalse(IDCardUtils.isIDCard("110105202602300026"));
        // An unknown region prefix is rejected.
        assertFalse(IDCardUtils.isIDCard("990102198808081231"));
        // Seventeen characters are too short.
        assertFalse(IDCardUtils.isIDCard("32010219880808123"));
    }
}
