package com.elnolor.ecosphere.kankan.widget;

/**
 * Callback for a click on a wheel item, given its index.
 */
public interface OnWheelClickedListener {

    /**
     *  选择选择条目回调函数
     * @param wheel
     * @param itemIndex 选择的条目
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
