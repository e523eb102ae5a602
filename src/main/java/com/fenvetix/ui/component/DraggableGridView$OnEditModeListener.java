package com.fenvetix.ui.component;

/**
 * Asked by DraggableGridView before a cell is deleted.
 */
public interface DraggableGridView$OnEditModeListener
{
    boolean canDelete();
}
