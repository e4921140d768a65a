/*
 * Pins the converter's damping: convert(150, 100) must yield exactly 143, with zero tolerance.
 */
package com.milanix.android.asukaandroid.widget.refresh;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaterialDragDistanceConverterTest
{
    @Test
    public void overshootIsDamped()
    {
        assertEquals(143f, new MaterialDragDistanceConverter().convert(150, 100), 0f);
    }
}
