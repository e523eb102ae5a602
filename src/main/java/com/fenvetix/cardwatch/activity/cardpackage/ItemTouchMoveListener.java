/*
 * Reports a dragged list item's old and new adapter positions.
 */
package com.fenvetix.cardwatch.activity.cardpackage;

public interface ItemTouchMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
}
