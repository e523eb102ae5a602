package com.fenvetix.ui.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvetix.ui.pickerview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pickerview wheel with any number of change listeners, told whenever the current item
 * changes, by a drag or by setCurrentItem(index, animated).
 */
public class WheelView extends com.fenvetix.ui.pickerview.lib.WheelView {
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public final void setViewAdapter(ArrayWheelAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * The wheel jumps to the item (there is no animation); listeners hear of it if it changed.
     */
    public final void setCurrentItem(int index, boolean animated) {
        int old = getCurrentItem();
        setCurrentItem(index);
        if (getCurrentItem() != old) {
            onItemSelected(getCurrentItem());
        }
    }

    @Override
    protected void onItemSelected(int index) {
        super.onItemSelected(index);
        for (OnWheelChangedListener listener : changedListeners) {
            listener.onChanged(this, index);
        }
    }
}
