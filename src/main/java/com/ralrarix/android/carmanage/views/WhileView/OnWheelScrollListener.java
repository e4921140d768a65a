package com.ralrarix.android.carmanage.views.WhileView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel
 * scrolling started (it happens on touch down or by calling some scroll
 * command).</p>
 * <p>The onScrollingFinished() method is called when wheel
 * scrolling ended (it happens when scroll animation is over).</p>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
