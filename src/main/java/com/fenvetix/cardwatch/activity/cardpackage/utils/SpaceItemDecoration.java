package com.fenvetix.cardwatch.activity.cardpackage.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ItemDecoration} that adds an configurable amount of space between the items in
 * the list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    /**
     * Spacing is in pixels and is applied above every item except the first.
     */
    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item (position 0) gets no top offset, so space appears only between items,
        // never above the list.
        int position = parent.getChildAdapterPosition(view);
        if (position != 0) {
            rect.top = spacing;
        }
    }
}
