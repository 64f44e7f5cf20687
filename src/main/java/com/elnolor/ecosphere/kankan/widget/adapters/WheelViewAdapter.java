package com.elnolor.ecosphere.kankan.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views for wheel items. getItem and getEmptyItem get a cachedView that may be reused;
 * registered observers hear about data changes.
 */
public interface WheelViewAdapter {

    /**
     * 通过位置获取条目对应的view
     * @param index
     * @param cachedView
     * @param parent
     * @return
     */
     View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 条目总数
     *
     * @return
     */
     int getItemsCount();

    /**
     * 当没有可用条目时，使用的空view.
     *
     * @param cachedView the old view for reusing if possible
     * @param parent     the parent that this view will eventually be attached to
     *
     */
     View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     *  注册数据监听
     * @param observer
     */
     void registerDataSetObserver(DataSetObserver observer);

    /**
     * 反注册数据监听
     * @param observer
     */
     void unregisterDataSetObserver(DataSetObserver observer);
}
