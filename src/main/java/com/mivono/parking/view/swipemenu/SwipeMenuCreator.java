/*
 * Called once for each newly built row layout, to fill its empty menu.
 */
package com.mivono.parking.view.swipemenu;

/** Builds the menu of a row of a SwipeMenuListView, by the row's view type. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
