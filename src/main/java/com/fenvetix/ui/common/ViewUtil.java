package com.fenvetix.ui.common;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * View helpers shared by the screens.
 */
public class ViewUtil
{
    /**
     * Widens the area that takes touches for view by the given pixels on each side, through a
     * TouchDelegate on its parent. Applied once the parent has laid the view out.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right)
    {
        final View parent = (View) view.getParent();
        if (parent == null)
        {
            return;
        }
        parent.post(new Runnable()
        {
            @Override
            public void run()
            {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
