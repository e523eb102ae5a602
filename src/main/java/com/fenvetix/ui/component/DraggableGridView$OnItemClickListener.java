package com.fenvetix.ui.component;

/**
 * Click listener slot of DraggableGridView.
 */
public interface DraggableGridView$OnItemClickListener
{
}
