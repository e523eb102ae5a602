package com.fenvetix.ui.pickerview.listener;

/**
 * Told the index a WheelView settled on after the user scrolled it.
 */
public interface OnItemSelectedListener {
    void onStepSelected(int index);
}
