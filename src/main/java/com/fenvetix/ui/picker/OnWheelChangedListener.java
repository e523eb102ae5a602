package com.fenvetix.ui.picker;

/**
 * Told the new current item of a WheelView whenever it changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int index);
}
