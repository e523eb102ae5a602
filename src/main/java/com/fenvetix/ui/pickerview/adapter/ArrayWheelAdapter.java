package com.fenvetix.ui.pickerview.adapter;

import java.util.List;

/**
 * The items of a WheelView, shown by their text; maxLength above 0 cuts longer texts to that many
 * characters, 0 shows them whole.
 */
public class ArrayWheelAdapter {
    private final List items;
    private final int maxLength;

    public ArrayWheelAdapter(List items, int maxLength) {
        this.items = items;
        this.maxLength = maxLength;
    }

    public final int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public final Object getItem(int index) {
        return items.get(index);
    }

    public final String getItemText(int index) {
        String text = String.valueOf(items.get(index));
        return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
