package com.fenvetix.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog made of three rows stacked vertically: a top row, a middle row and a bottom row. A row
 * whose create method returns null is left out.
 */
public class ThreeRowDialog extends BaseDialog
{
    private LinearLayout contentView;

    @Override
    final View createContentView()
    {
        // Cached because BaseDialog calls createContentView more than once.
        if (contentView != null)
        {
            return contentView;
        }
        contentView = new LinearLayout(getActivity());
        contentView.setOrientation(LinearLayout.VERTICAL);
        View[] rows = {createTopView(), createMiddleView(), createBottomView()};
        for (View row : rows)
        {
            if (row != null)
            {
                contentView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return contentView;
    }

    View createTopView()
    {
        return null;
    }

    View createMiddleView()
    {
        return null;
    }

    View createBottomView()
    {
        return null;
    }
}
