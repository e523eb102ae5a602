package com.fenvetix.ui.component;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Shrinks a cell of the grid to nothing about its centre; the grid removes the cell when it ends.
 */
class DraggableGridView$DeleteAnimation extends ScaleAnimation
{
    private final View targetView;

    DraggableGridView$DeleteAnimation(DraggableGridView grid, View targetView)
    {
        super(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        this.targetView = targetView;
        setDuration(200);
        setFillAfter(true);
    }

    final View getTargetView()
    {
        return targetView;
    }
}
