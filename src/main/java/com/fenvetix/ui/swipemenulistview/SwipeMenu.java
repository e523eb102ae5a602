package com.fenvetix.ui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuCreator puts behind one row.
 */
public class SwipeMenu
{
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item)
    {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems()
    {
        return items;
    }
}
