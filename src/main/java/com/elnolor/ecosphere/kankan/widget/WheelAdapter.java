package com.elnolor.ecosphere.kankan.widget;

/**
 * wheel条目数据适配器
 */
public interface WheelAdapter {
    
    /**
     * 获取条目数
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 通过position获取条目
     * 
     * @param index
     *            the item position in Wheel
     * @return the wheel item text or null; 一个字符串
     */
    public String getItem(int index);

    /**
     *  最长条目的长度
     * @return
     */
    public int getMaximumLength();
}
