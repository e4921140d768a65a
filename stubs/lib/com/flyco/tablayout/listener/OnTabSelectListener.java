/*
 * Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout.listener), which no
 * registry serves. Written from the app's calls only: SegmentTabLayout reports taps through it.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener
{
    /** A tab other than the current one was tapped and is now current. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
