package com.elnolor.ecosphere.joanzapata;

/**
 * Allows an adapter to work with different items (of same or different type)
 * by inflating different layouts depending on
 * the item type (given by getViewTypeCount()) and the item position.
 *
 * In order to use a MultiItemTypeSupport, you must return a different view
 * type (integer) for each
 * different type of layout you have.
 *
 * @param <T> The type of item the adapter will be handling
 */
public interface MultiItemTypeSupport<T> {

    /**
     * Get the type of layout to be inflated depending on the type of item and/or position.
     *
     * @param position The position at which to get type of the layout.
     * @param item     The data item from at position.
     * @return The layout resource identifier.
     */
    int getLayoutId(int position, T item);

    /**
     * Get how many layouts you're gonna use in this adapter.
     *
     * @return The amount of different layout resource you're gonna proceed.
     */
    int getViewTypeCount();

    /**
     * Get the view type for the item at the given position.
     * @param position
     * @param item
     * @return
     */
    int getItemViewType(int position, T item);

}
