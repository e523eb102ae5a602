/*
 * Tells whether a list view is scrolled to its top.
 */
package com.fenvetix.ui.droptoplayout;

import android.widget.AbsListView;

public class AttachUtil {
    /**
     * 判断列表是否在顶部
     */
    public static boolean isAtTop(AbsListView view) {
        if (view == null) {
            return true;
        }
        // An empty list counts as at top; otherwise item 0 must be visible, with its top not above
        // the list's top edge.
        if (view.getChildCount() <= 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0)) {
            return true;
        }
        return false;
    }
}
