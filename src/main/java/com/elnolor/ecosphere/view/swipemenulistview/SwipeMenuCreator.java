package com.elnolor.ecosphere.view.swipemenulistview;

/**
 * Fills the menu that a row of a SwipeMenuListView reveals when swiped left.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
