package com.fenvetix.ui.module.booheescrollview;

import com.nineoldandroids.util.Property;

/**
 * The scroll view's horizontal scroll position as an animatable property: reading gives the
 * current scroll x, writing scrolls there.
 */
class BooheeScrollView$1 extends Property<BooheeScrollView, Integer>
{
    BooheeScrollView$1(BooheeScrollView view, Class<Integer> type, String name)
    {
        super(type, name);
    }

    @Override
    public Integer get(BooheeScrollView view)
    {
        return view.getScrollX();
    }

    @Override
    public void set(BooheeScrollView view, Integer value)
    {
        view.scrollTo(value, 0);
    }
}
