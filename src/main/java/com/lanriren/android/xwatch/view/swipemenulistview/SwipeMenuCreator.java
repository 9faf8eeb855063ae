package com.lanriren.android.xwatch.view.swipemenulistview;

/**
 * This class is responsible for creating a menu for each item in Listview.
 */
public interface SwipeMenuCreator {

	/**
	 * Called to populate the swipe menu for a list item.
	 */
	public void create(SwipeMenu menu);
}
