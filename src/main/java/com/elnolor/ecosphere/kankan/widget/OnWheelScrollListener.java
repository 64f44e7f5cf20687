package com.elnolor.ecosphere.kankan.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called when the wheel starts its scrolling
 * <p>
 * The onScrollingFinished() method is called when the wheel stops its scrolling
 */
public interface OnWheelScrollListener {

    /**
     * Scrolling start listener
     * 
     * @param wheel
     *            the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Scrolling finished listener
     * 
     * @param wheel
     *            the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
