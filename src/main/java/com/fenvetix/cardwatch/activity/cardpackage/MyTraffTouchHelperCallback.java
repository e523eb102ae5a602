/*
 * Sets up ItemTouchHelper so list items are reordered by long-press drag up, down, left or right,
 * and swiping does nothing. Each move is passed to the constructor's ItemTouchMoveListener as a
 * pair of adapter positions. onMove discards the listener's boolean and returns true, so the
 * helper counts every move as done.
 */
package com.fenvetix.cardwatch.activity.cardpackage;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * RecyclerView.Adapter辅助类
 */
public class MyTraffTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Used in onMove with no null check, so it has to be non-null before any drag begins.
     */
    private ItemTouchMoveListener moveListener;

    public MyTraffTouchHelperCallback(ItemTouchMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag in every direction; swiping is off.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    // passes the positions of the moved item and its target to the listener
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public final float getMoveThreshold(RecyclerView.ViewHolder viewHolder) {
        // A move is reported only once the dragged view covers 20% of its size over another item.
        return 0.2f;
    }

    @Override
    public final int getBoundingBoxMargin() {
        // The helper widens the drop-target search area by this margin. A negative value of 50
        // narrows it by 50 pixels instead.
        return -50;
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
