package com.lanriren.android.xwatch.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row reveals when swiped left, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * This is the live list, not a copy; a Row makes one button per item, in order.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
