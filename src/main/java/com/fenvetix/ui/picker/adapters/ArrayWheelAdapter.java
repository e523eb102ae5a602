package com.fenvetix.ui.picker.adapters;

import android.content.Context;

import java.util.Arrays;

/**
 * The items of a picker WheelView given as an array, shown whole.
 */
public class ArrayWheelAdapter<T> extends com.fenvetix.ui.pickerview.adapter.ArrayWheelAdapter {

    public ArrayWheelAdapter(Context context, T[] items) {
        super(Arrays.asList(items), 0);
    }
}
