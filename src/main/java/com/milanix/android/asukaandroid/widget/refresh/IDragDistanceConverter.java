package com.milanix.android.asukaandroid.widget.refresh;

/**
 * Turns how far a finger pulled into how far the refresh view moves.
 */
public interface IDragDistanceConverter
{
    float convert(float scrollY, float totalDragDistance);
}
